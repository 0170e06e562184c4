/*
 * Keeps loaded textures keyed by their path relative to GameConfig.imagePath, so each image is
 * read from disk once until clear is called.
 */
package com.nordelor.marble2.util;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.font.TextureSlice;

import java.util.Hashtable;

public abstract class TextureCache {

	public Hashtable textures;

	public TextureCache() {
		textures = new Hashtable();
	}

	public TextureSlice cacheTexture(TextureSlice texture, String fileName) {
		// Only put if loaded and not already cached
		if (texture != null && !textures.containsKey(fileName)) {
			textures.put(fileName, texture);
		}
		return texture;
	}

	public TextureSlice loadTexture(String imagePath) {
		TextureSlice image;
		if (textures.containsKey(imagePath)) {
			image = (TextureSlice) textures.get(imagePath);
		} else {
			image = Util.loadImage(GameConfig.imagePath + imagePath);
			cacheTexture(image, imagePath);
		}
		return image;
	}

	public void clear() {
		textures.clear();
	}
}
