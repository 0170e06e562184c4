package com.nordelor.marble2.effect.pst.node;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordelor.marble2.assets.TextureCache;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.particle.emitter.PositionSource;
import com.nordelor.particles.ParticleEmitter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A particle effect read from a PST stream. It holds texture regions, one emitter shape, and
 * ordered lists of initializers and modifiers.
 */
public class ParticleSystem extends ParticleNode {
	
	public String textureName;
	
	public EmitterConfig emitterConfig;
	
	public Vector<InitializerConfig> initializers;
	
	public Vector<ModifierConfig> modifiers;
	
	public TextureRegion regions[];
	
	public int regionXs[];
	public int regionYs[];
	public int regionWidths[];
	public int regionHeights[];
	
	public int maxParticles;
	
	public float spawnRateMin, spawnRateMax;
	
	public ParticleSystem() {
		initializers = new Vector<InitializerConfig>();
		modifiers = new Vector<ModifierConfig>();
		textureName = "";
		//initial Value, Must change after load a PST file
		maxParticles = 300;
		spawnRateMin = 50;
		spawnRateMax = 50;
		name = "Default Particle System";
	}
	
	/**
	 * Call only after a read, because emitterConfig stays null until then. The same randPoint
	 * instance is shared with every modifier, and entries are added in file order.
	 */
	public ParticleEmitter createEffect(boolean blendEnable) {
		PositionSource randPoint = 
			EmitterConfig.createEmitter(emitterConfig);	
		ParticleEmitter emitter = 
			new ParticleEmitter(randPoint, spawnRateMin,spawnRateMax, maxParticles, regions);
		emitter.setBlendEnabled(blendEnable);
		for (int i = 0; i < initializers.size(); i++) {
			emitter.addSpawnModifier(InitializerConfig.createInitializer(initializers.get(i)));
		}
		for (int j = 0;j < modifiers.size();j++) {
			emitter.addUpdateModifier(ModifierConfig.createModifier(randPoint, modifiers.get(j)));
		}
		return emitter;
	}
	
	/**
	 * Layout: spawnRateMin and spawnRateMax floats, maxParticles int, texture name as modified UTF-8 with a
	 * two-byte length, then the region count with four ints per region. After that come the
	 * emitter block and counted initializer and modifier blocks. The lists are appended to, not
	 * cleared, so a second read accumulates entries.
	 */
	public ParticleSystem readFrom(DataInputStream inStream) throws IOException {
		spawnRateMin = inStream.readFloat();
		spawnRateMax = inStream.readFloat();
		maxParticles = inStream.readInt();
		textureName = inStream.readUTF();
		int blocks = inStream.readInt();
		// A negative region count throws NegativeArraySizeException here.
		regionXs = new int[blocks];
		regionYs = new int[blocks];
		regionWidths = new int[blocks];
		regionHeights = new int[blocks];
		// One texture is loaded and shared by every region.
		Texture texture = 
			TextureCache.load(GameConfig.resPath+textureName);
		regions = new TextureRegion[blocks];
		for (int i = 0; i < blocks; i++) {			
			regionXs[i] = inStream.readInt();
			regionYs[i] = inStream.readInt();
			regionWidths[i] = inStream.readInt();
			regionHeights[i] = inStream.readInt();
			regions[i] = new TextureRegion(texture, regionXs[i],regionYs[i], regionWidths[i], regionHeights[i]);
		}
		emitterConfig = new EmitterConfig();
		emitterConfig.read(inStream);
		int blockCount = inStream.readInt();
		for (int i = 0; i < blockCount; i++) {
			InitializerConfig initializerConfig = new InitializerConfig();
			initializerConfig.read(inStream);
			initializers.add(initializerConfig);
		}
		blockCount = inStream.readInt();
		for (int i = 0; i < blockCount; i++) {
			ModifierConfig modifierConfig = new ModifierConfig();
			modifierConfig.read(inStream);
			modifiers.add(modifierConfig);
		}
		return this;
	}
	
	/**
	 * Same layout as readFrom. Only the emitter read differs: it drops the stored center when
	 * discardCenter is true.
	 */
	public ParticleSystem readFromWithEmitterFlag(DataInputStream inStream,boolean discardCenter) throws IOException {
		spawnRateMin = inStream.readFloat();
		spawnRateMax = inStream.readFloat();
		maxParticles = inStream.readInt();
		textureName = inStream.readUTF();
		int blocks = inStream.readInt();
		regionXs = new int[blocks];
		regionYs = new int[blocks];
		regionWidths = new int[blocks];
		regionHeights = new int[blocks];
		Texture texture = 
			TextureCache.load(GameConfig.resPath+textureName);
			
		regions = new TextureRegion[blocks];
		for (int i = 0; i < blocks; i++) {			
			regionXs[i] = inStream.readInt();
			regionYs[i] = inStream.readInt();
			regionWidths[i] = inStream.readInt();
			regionHeights[i] = inStream.readInt();
			regions[i] = new 
				TextureRegion(texture, regionXs[i], 
							regionYs[i], regionWidths[i], regionHeights[i]);
		}
		emitterConfig = new EmitterConfig();
		emitterConfig.readDiscardingCenter(inStream, discardCenter);
		int blockCount = inStream.readInt();
		for (int i = 0; i < blockCount; i++) {
			InitializerConfig initializerConfig = new InitializerConfig();
			initializerConfig.read(inStream);
			initializers.add(initializerConfig);
		}
		blockCount = inStream.readInt();
		for (int i = 0; i < blockCount; i++) {
			ModifierConfig modifierConfig = new ModifierConfig();
			modifierConfig.read(inStream);
			modifiers.add(modifierConfig);
		}
		return this;
	}
	
	public ParticleSystem readFromStream(InputStream inStream) throws IOException {
		// The wrapper is not closed here, so the caller keeps ownership of the stream.
		return readFrom(new DataInputStream(inStream));
	}
	
	public ParticleSystem readFromStreamWithEmitterFlag(InputStream inStream,boolean discardCenter) throws IOException {
		return readFromWithEmitterFlag(new DataInputStream(inStream),discardCenter);
	}

}
