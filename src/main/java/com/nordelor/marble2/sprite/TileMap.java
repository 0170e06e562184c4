/*
 * Holds one map's tile layers, collision grid, three sprite layers and a linked chain of marbles,
 * and draws them under a scrolling viewport. After the map data is filled in, rebuild() cuts the
 * tile sheets into 16-pixel slices and reloads sprite images; clear() releases those images and
 * sets needsRebuild so the next rebuild() reloads them, and destroy() clears and then drops the
 * arrays. Each render() fills the background, draws the tiles clipped to the view, then back
 * sprites, ground tiles, the middle layer merged with the marbles by bottom edge, and front
 * sprites. The merged order is cached in visibleCache and recomputed when visibleDirty is set,
 * which refresh(), markDirty() and any change to the middle layer do. onSave() writes the map
 * name, the leader's tile position and the saved marbles as one record.
 */
package com.nordelor.marble2.sprite;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.save.SaveListener;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.weather.WeatherScene;
import com.nordelor.marble2.event.ScriptEvent;
import com.nordelor.marble2.sprite2.AnimatedSprite;
import com.nordelor.marble2.sprite2.ImageSprite;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.sprite2.MarbleChain;
import com.nordelor.marble2.sprite2.MapSprite;
import com.nordelor.marble2.script.ScriptCommands;
import com.nordelor.marble2.util.TextureCache;
import com.nordelor.marble2.util.Util;

import java.util.Vector;

public class TileMap extends TextureCache implements SaveListener {
    /**
     * Draw order of the middle-layer sprites and marbles from the last rebuild in drawSpriteChain;
     * only the first visibleCount entries are valid.
     */
    public MapSprite[] visibleCache;
    public int visibleCount;
    public int mapHeight;
    public int lastRow;
    public int rows;
    public MapSprite[] spritesLayer0;
    public int layerCount;
    /**
     * Indexed [row][column]; the width of row 0 is the column bound used by the walkability
     * checks, and 0 marks a free cell in isWalkable.
     */
    public byte[][] collisionGrid;
    /**
     * Marbles kept as a linked list through Marble.next, starting at head; count is its size and
     * sizes visibleCache.
     */
    public MarbleChain spriteList = new MarbleChain(this);
    public WeatherScene game;
    public int scrollX;
    public String[] imagePaths;
    public int firstRow;
    /**
     * Edge length in pixels of one tile slice and of one collision cell; getTileSize() and
     * getCellSize() both return it.
     */
    public static int tileSize = 16;
    public int scrollY;
    public int columns;
    public int mapWidth;
    public int lastCol;
    public Wanderer[] overlayLayers;
    public SpawnData[] hotspots;
    /**
     * Indexed [layer][row][column]; a null entry draws nothing, and a tile's frame indexes the
     * slices built in rebuild().
     */
    public Tile[][][] tiles;
    public boolean dirty;
    /**
     * Set by clear(); rebuild() does its work only while this is true and resets it when done.
     */
    public boolean needsRebuild;
    public MapSprite[] spritesLayer1;
    public int viewHeight;
    public int viewWidth;
    public MapSprite[] groundTiles;
    public Vector debugRects;
    public boolean showDebug;
    public int firstCol;
    public int backgroundColor;
    public String mapName;
    public String mapPath;
    public MapSprite[] spritesLayer2;
    /**
     * Set in the constructor so the first centerCamera() call positions the view; centerCamera()
     * clears it after one pass.
     */
    public boolean needsCameraCenter;
    public boolean spriteOnlyMode;
    /**
     * When set, render() sorts spritesLayer0 once by bottom edge before drawing it;
     * frontSortPending does the same for spritesLayer2.
     */
    public boolean backSortPending;
    public boolean frontSortPending;
    public Vector pendingEntities;
    public Vector pendingSprites;
    /**
     * Starts true so the first drawSpriteChain call builds the cached order instead of reading an
     * empty cache.
     */
    public boolean visibleDirty = true;

    /**
     * Appends one sprite to layer 0, 1 or 2 by building a new array one longer than the old, then
     * sorts that new array by bottom edge in place, so the stored field ends up sorted.
     */
    public void addSpriteToLayer(MapSprite sprite, int layer) {
        MapSprite[] existing = null;
        switch(layer) {
            case 0:
                existing = this.spritesLayer0;
                break;
            case 1:
                existing = this.spritesLayer1;
                break;
            case 2:
                existing = this.spritesLayer2;
                break;
            default:
                break;
        }

        Vector merged = new Vector(existing.length + 1);
        for(int i = 0; i < existing.length; i++) {
            merged.addElement(existing[i]);
        }
        merged.addElement(sprite);

        MapSprite[] updated = new MapSprite[merged.size()];
        merged.copyInto(updated);

        switch(layer) {
            case 0:
                this.spritesLayer0 = updated;
                break;
            case 1:
                this.spritesLayer1 = updated;
                // The middle layer is merged with the marbles, so the cache is resized to hold
                // both and the merged order is marked for rebuilding.
                this.visibleCache = new MapSprite[this.spriteList.count + this.spritesLayer1.length];
                this.visibleDirty = true;
                break;
            case 2:
                this.spritesLayer2 = updated;
                break;
            default:
                break;
        }
        sortSpritesByDepth(updated);
    }

    public TileMap(WeatherScene game) {
        // Vectors here start with room for their first elements and grow by a fixed step rather
        // than doubling.
        this.needsCameraCenter = true;
        this.debugRects = new Vector(10, 10);
        this.pendingEntities = new Vector(8, 8);
        this.pendingSprites = new Vector(8, 8);
        this.game = game;
    }

    /**
     * Finds the first hotspot whose box contains the point, with offsetY as the box's left edge,
     * offsetX its width, duration its top and spriteId its height, and shows that hotspot's text;
     * at most one hotspot fires per call.
     */
    public void activateHotspotAt(float hitX, float hitY) {
        for(int i = 0; i < this.hotspots.length; ++i) {
            SpawnData spot = this.hotspots[i];
            if (spot.offsetY <= hitX && spot.offsetY + spot.offsetX >= hitX && spot.duration <= hitY && spot.duration + spot.spriteId >= hitY) {
                ScriptCommands.showText(this.game.game, spot.name, spot.frameWidth, spot.frameHeight);
                break;
            }
        }

    }

    public void setScroll(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
    }

    public void drawSprite(MapSprite sprite, FontBatch g, float cameraX, float cameraY) {
        sprite.draw(g, cameraX, cameraY);
    }

    public void centerCamera() {
        // GameState.followTypeId holds the type id of the marble to follow; -1 turns centering off.
        if (GameState.followTypeId != -1) {
            if (this.needsCameraCenter) {
                Marble target = this.spriteList.findByType(GameState.followTypeId);
                if(target == null) {
                    // With no marble of that type, the current leader is followed and its type id
                    // recorded for later calls.
                    target = this.game.currentLeader();
                    GameState.followTypeId = target.typeId;
                }

                // Left edge puts the target in the middle of the view, floored at 0; for a
                // 240-wide view and target.x 100, 100 - 120 = -20 becomes 0.
                int left = (int)(target.x - (this.viewWidth >> 1) > 0.0F ? target.x - (this.viewWidth >> 1) : 0.0F);
                float offsetY = target.y - (this.viewHeight >> 1) - 0.0F;
                // The sign test only keeps offsetY when it is positive, so top is max(target.y -
                // viewHeight/2, 0) truncated to int.
                int sign;
                if(offsetY == 0.0F) {
                    sign = 0;
                } else if(offsetY < 0.0F) {
                    sign = -1;
                } else {
                    sign = 1;
                }

                int top = (int)(sign > 0?target.y - (this.viewHeight >> 1):0.0F);
                // Upper clamps keep the view inside the map; with mapWidth 800, viewWidth 240 and
                // target.x 750, left 630 is cut back to 560.
                if(left >= this.mapWidth - this.viewWidth) {
                    left = this.mapWidth - this.viewWidth;
                }

                if(top >= this.mapHeight - this.viewHeight) {
                    top = this.mapHeight - this.viewHeight;
                }

                // Clamping at zero again afterwards covers maps smaller than the view, where the
                // upper clamp above would go negative.
                this.setScroll(left <= 0?0:left, top <= 0?0:top);
                this.needsCameraCenter = false;
            }
        }
    }

    // Interleaves the chain's marbles with the layer sprites by bottom edge and caches that draw order.
    public void drawSpriteChain(MarbleChain chain, MapSprite[] sprites, FontBatch g, float cameraX, float cameraY, boolean mergeMarbles) {
        // With a clean cache it replays the stored order, drawing only what intersects the view;
        // otherwise it rebuilds the order while drawing.
        int index;
        if(!this.visibleDirty) {
            for(index = 0; index < this.visibleCount; ++index) {
                MapSprite cached = this.visibleCache[index];
                if(cached.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    drawSprite(cached, g, cameraX, cameraY);
                }
            }
        } else {
            // The cache must hold every marble plus every middle sprite; it is reallocated only
            // when that total changes.
            if(this.visibleCache.length != this.spriteList.count + sprites.length) {
                this.visibleCache = new MapSprite[this.spriteList.count + sprites.length];
            }

            // The merge below expects both inputs ascending by bottom edge: the chain is sorted
            // here, while the middle layer is kept sorted by addSpriteToLayer and
            // removeSpritesFromLayer.
            chain.sortByBottom();
            this.visibleDirty = false;
            this.visibleCount = 0;
            Marble marble = chain.head;
            if(sprites != null && sprites.length != 0) {
                for(index = 0; index < sprites.length; ++index) {
                    MapSprite sprite = sprites[index];
                    if(mergeMarbles) {
                        if(marble != null) {
                            float marbleBottom = marble.getBottom();
                            // A marble whose bottom is lower than the sprite's goes first; on
                            // equal bottoms the sprite goes first. Marble bottoms 10 and 30 with
                            // one sprite at 20 give marble 10, sprite 20, then marble 30 from the
                            // tail loop.
                            if(sprite.getBottom() > marbleBottom) {
                                this.visibleCache[this.visibleCount] = marble;
                                ++this.visibleCount;
                                if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                                    marble.draw(g, cameraX, cameraY);
                                }

                                marble = marble.next;
                                // Stepping the index back re-examines the same sprite against the
                                // next marble, so several marbles can come before one sprite.
                                --index;
                                continue;
                            }

                            this.visibleCache[this.visibleCount] = sprite;
                            ++this.visibleCount;
                            if(sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                                drawSprite(sprite, g, cameraX, cameraY);
                            }
                        } else {
                            this.visibleCache[this.visibleCount] = sprite;
                            ++this.visibleCount;
                            if(sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                                drawSprite(sprite, g, cameraX, cameraY);
                            }
                        }
                    } else {
                        // Without merging, marbles are neither drawn nor cached here; only the
                        // layer sprites are.
                        this.visibleCache[this.visibleCount] = sprite;
                        ++this.visibleCount;
                        if(sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                            drawSprite(sprite, g, cameraX, cameraY);
                        }
                    }
                }

                // Marbles left over after the last sprite lie below all sprites and are appended
                // in chain order.
                if(mergeMarbles && marble != null) {
                    this.visibleCache[this.visibleCount] = marble;
                    ++this.visibleCount;
                    if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                        marble.draw(g, cameraX, cameraY);
                    }

                    while(marble.next != null) {
                        marble = marble.next;
                        this.visibleCache[this.visibleCount] = marble;
                        ++this.visibleCount;
                        if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                            marble.draw(g, cameraX, cameraY);
                        }
                    }
                }
            } else if(mergeMarbles && marble != null) {
                this.visibleCache[this.visibleCount] = marble;
                ++this.visibleCount;
                if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    marble.draw(g, cameraX, cameraY);
                }

                while(marble.next != null) {
                    marble = marble.next;
                    this.visibleCache[this.visibleCount] = marble;
                    ++this.visibleCount;
                    if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                        marble.draw(g, cameraX, cameraY);
                    }
                }
            }
        }
    }

    /**
     * Out-of-grid cells are blocked. The marble's own tile always counts as walkable; otherwise a
     * collidable marble blocked by any other collidable marble overlapping it fails, and if not,
     * the cell must hold 0 in the collision grid.
     */
    public boolean isWalkable(Marble marble, int tx, int ty) {
        if(tx >= 0 && ty >= 0 && tx < this.collisionGrid[0].length && ty < this.collisionGrid.length) {
            if(marble != null && marble.tileX == tx && marble.tileY == ty) {
                return true;
            } else {
                if(marble != null && marble.isCollidable()) {
                    for(Marble other = this.spriteList.head; other != null; other = other.next) {
                        // The overlap test is against the moving marble's current bounds, not the
                        // target cell, so an existing overlap blocks every target except its own
                        // tile.
                        if(!other.equals(marble) && other.isCollidable() && other.overlaps(marble)) {
                            return false;
                        }
                    }
                }

                return this.collisionGrid[ty][tx] == 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Same checks as isWalkable, but the cell passes only when its collision value equals
     * collisionLayer instead of 0.
     */
    public boolean isWalkableAt(Marble sprite, int cellX, int cellY, int collisionLayer) {
        if(cellX >= 0 && cellY >= 0 && cellX < this.collisionGrid[0].length && cellY < this.collisionGrid.length) {
            if(sprite != null && sprite.tileX == cellX && sprite.tileY == cellY) {
                return true;
            } else {
                if(sprite != null && sprite.isCollidable()) {
                    for(Marble other = this.spriteList.head; other != null; other = other.next) {
                        if(!other.equals(sprite) && other.isCollidable() && other.overlaps(sprite)) {
                            return false;
                        }
                    }
                }

                return this.collisionGrid[cellY][cellX] == collisionLayer;
            }
        } else {
            return false;
        }
    }

    @Override
    public void clear() {
        int i;
        int j;
        int k;
        // With tiles null nothing was loaded, so only the base cache is cleared.
        if(this.tiles != null) {
            for(i = 0; i < this.tiles.length; i++) {
                for(j = 0; j < this.tiles[i].length; j++) {
                    for(k = 0; k < this.tiles[i][j].length; k++) {
                        if(this.tiles[i][j][k] != null && this.tiles[i][j][k].image != null) {
                            this.tiles[i][j][k].image.release();
                            this.tiles[i][j][k].image = null;
                        }
                    }
                }
            }

            for(i = 0; i < this.spritesLayer0.length; i++) {
                this.spritesLayer0[i].release();
            }

            for(i = 0; i < this.spritesLayer1.length; i++) {
                this.spritesLayer1[i].release();
            }

            for(i = 0; i < this.spritesLayer2.length; i++) {
                this.spritesLayer2[i].release();
            }

            for(i = 0; i < this.overlayLayers.length; i++) {
                this.overlayLayers[i].release();
            }

            Marble marble = this.spriteList.head;
            while(marble != null) {
                marble.release();
                marble = marble.next;
            }
        }

        unloadBase();
        this.needsRebuild = true;
    }

    /**
     * In-place exchange sort ascending by bottom edge, O(n squared) and not stable for equal
     * bottoms; sortSpritesByDepth below does the same.
     */
    public void sortSprites(MapSprite[] sprites) {
        for(int i = 0; i < sprites.length; ++i) {
            for(int j = i + 1; j < sprites.length; ++j) {
                if(sprites[i].getBottom() > sprites[j].getBottom()) {
                    MapSprite temp = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = temp;
                }
            }
        }

    }

    public void sortSpritesByDepth(MapSprite[] sprites) {
        for (int i = 0; i < sprites.length; i++) {
            for (int j = i + 1; j < sprites.length; j++) {
                if (sprites[i].getBottom() > sprites[j].getBottom()) {
                    MapSprite temp = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = temp;
                }
            }
        }
    }

    public void unloadBase() {
        // Calls the TextureCache version directly, since clear() in this class is overridden to
        // release map resources too.
        super.clear();
    }

    public final int getTileSize() {
        return tileSize;
    }

    public final int getCellSize() {
        return tileSize;
    }

    public final int getColumns() {
        return this.columns;
    }

    public final int getRows() {
        return this.rows;
    }

    public void init() {
    }

    /**
     * Releases everything through clear() first, then drops the map arrays so they can be
     * collected; the collision grid is cleared alongside the tiles.
     */
    public void destroy() {
        this.clear();
        if(this.tiles != null) {
            for(int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = null;
            }

            this.tiles = null;

            for(int i = 0; i < this.collisionGrid.length; ++i) {
                this.collisionGrid[i] = null;
            }

            this.collisionGrid = null;
            this.groundTiles = null;
            this.spritesLayer0 = null;
            this.spritesLayer1 = null;
            this.spritesLayer2 = null;
            this.hotspots = null;
            this.overlayLayers = null;
        }

    }

    public void rebuild() {
        // Sheets are numbered one after another: a 64x32 sheet gives 4 tiles per row times 2 rows
        // = 8 slices, and a following 32x32 sheet gives 4, so tileEnds is {8, 12} and totalTiles
        // is 12.
        if(this.needsRebuild) {
            TextureSlice[] sheets = new TextureSlice[this.imagePaths.length];
            int[] tileEnds = new int[this.imagePaths.length];
            int totalTiles = 0;

            int sheet;
            for(sheet = 0; sheet < sheets.length; ++sheet) {
                sheets[sheet] = Util.loadImage(GameConfig.imagePath + this.imagePaths[sheet]);
                int tilesPerRow = sheets[sheet].getWidth() / this.getCellSize();
                int tileCount = sheets[sheet].getHeight() / this.getTileSize() * tilesPerRow;
                tileEnds[sheet] = sheet == 0?tileCount:tileEnds[sheet - 1] + tileCount;
                totalTiles += tileCount;
            }

            TextureSlice[] slices = new TextureSlice[totalTiles];

            // Cut every sheet into tile-sized slices, numbered across all sheets.
            for(sheet = 0; sheet < tileEnds.length; ++sheet) {
                int perRow = sheets[sheet].getWidth() / tileSize;
                int first = sheet == 0?0:tileEnds[sheet - 1];
                int end = tileEnds[sheet];

                // Slices run left to right, then top to bottom within a sheet; in the example,
                // tile 10 is local index 2 of the second sheet, at x 16*(2%2)=0 and y 16*(2/2)=16.
                for(int tileIndex = first; tileIndex < end; ++tileIndex) {
                    int sliceX = tileSize * ((tileIndex - first) % perRow);
                    int sliceY = tileSize * ((tileIndex - first) / perRow);
                    slices[tileIndex] = TextureSlice.subRegion(sheets[sheet], sliceX, sliceY, tileSize, tileSize, 0);
                }
            }

            for(int layer = 0; layer < this.tiles.length; ++layer) {
                for(int row = 0; row < this.tiles[layer].length; ++row) {
                    for(int col = 0; col < this.tiles[layer][row].length; ++col) {
                        // A negative frame means the cell has no image and keeps whatever image it
                        // held.
                        if(this.tiles[layer][row][col] != null && this.tiles[layer][row][col].frame >= 0) {
                            this.tiles[layer][row][col].image = slices[this.tiles[layer][row][col].frame];
                        }
                    }
                }
            }

            // Only the local array's references are dropped; tiles keep the slices they were
            // given.
            for(int i = 0; i < totalTiles; ++i) {
                slices[i] = null;
            }

            ImageSprite imageSprite;
            for(int i = 0; i < this.spritesLayer0.length; ++i) {
                // Every layer sprite is expected to be either an ImageSprite, reloaded from its
                // text through the texture cache, or an AnimatedSprite, which reloads itself;
                // anything else fails the cast.
                if(this.spritesLayer0[i] instanceof ImageSprite) {
                    imageSprite = (ImageSprite)this.spritesLayer0[i];
                    imageSprite.image = loadTexture(imageSprite.text);
                } else {
                    ((AnimatedSprite)this.spritesLayer0[i]).reload();
                }
            }

            for(int i = 0; i < this.spritesLayer1.length; ++i) {
                if(this.spritesLayer1[i] instanceof ImageSprite) {
                    imageSprite = (ImageSprite)this.spritesLayer1[i];
                    imageSprite.image = loadTexture(imageSprite.text);
                } else {
                    ((AnimatedSprite)this.spritesLayer1[i]).reload();
                }
            }

            for(int i = 0; i < this.spritesLayer2.length; ++i) {
                if(this.spritesLayer2[i] instanceof ImageSprite) {
                    imageSprite = (ImageSprite)this.spritesLayer2[i];
                    imageSprite.image = loadTexture(imageSprite.text);
                } else {
                    ((AnimatedSprite)this.spritesLayer2[i]).reload();
                }
            }

            for(Marble marble = this.spriteList.head; marble != null; marble = marble.next) {
                marble.refresh();
            }

            // The scroll is re-clamped and the visible tile range recomputed, since the map or
            // view size may differ from before.
            this.clampViewport();
            this.needsRebuild = false;
        }

    }

    /**
     * Drops every sprite of the layer that equals one in removed, releasing each dropped sprite,
     * keeps the rest in their order, and re-sorts the new array.
     */
    public void removeSpritesFromLayer(MapSprite[] removed, int layer) {
        MapSprite[] existing = null;
        switch(layer) {
            case 0:
                existing = this.spritesLayer0;
                break;
            case 1:
                existing = this.spritesLayer1;
                break;
            case 2:
                existing = this.spritesLayer2;
                break;
            default:
                break;
        }

        Vector kept = new Vector(existing.length - 1);
        for(int i = 0; i < existing.length; i++) {
            MapSprite sprite = existing[i];
            boolean found = false;
            for(int j = 0; j < removed.length; j++) {
                if(sprite.equals(removed[j])) {
                    found = true;
                    break;
                }
            }
            if(found) {
                sprite.release();
            } else {
                kept.addElement(sprite);
            }
        }

        MapSprite[] updated = new MapSprite[kept.size()];
        kept.copyInto(updated);

        switch(layer) {
            case 0:
                this.spritesLayer0 = updated;
                break;
            case 1:
                this.spritesLayer1 = updated;
                // The middle layer changed size, so the merged cache is resized and marked for
                // rebuilding, as in addSpriteToLayer.
                this.visibleCache = new MapSprite[this.spriteList.count + this.spritesLayer1.length];
                this.visibleDirty = true;
                break;
            case 2:
                this.spritesLayer2 = updated;
                break;
            default:
                break;
        }
        sortSpritesByDepth(updated);
    }

    /**
     * Clamps the scroll into the map, then derives the tile range under the view; scrollX 40 with
     * a 240-wide view and 16-pixel cells gives firstCol 2 and lastCol 280/16 = 17.
     */
    public final void clampViewport() {
        if(this.scrollX < 0) {
            this.scrollX = 0;
        }

        if(this.scrollY < 0) {
            this.scrollY = 0;
        }

        if(this.scrollX > this.mapWidth - this.viewWidth) {
            this.scrollX = this.mapWidth - this.viewWidth;
        }

        if(this.scrollY > this.mapHeight - this.viewHeight) {
            this.scrollY = this.mapHeight - this.viewHeight;
        }

        this.firstCol = this.scrollX / this.getCellSize();
        this.firstRow = this.scrollY / this.getCellSize();
        // lastCol and lastRow can point one past the last partly visible cell or past the map
        // edge; the drawing loops also bound them by columns and rows.
        this.lastCol = (this.scrollX + this.viewWidth) / this.getCellSize();
        this.lastRow = (this.scrollY + this.viewHeight) / this.getCellSize();
    }

    /**
     * Repeats the clamping of clampViewport, then draws each tile layer in order so later layers
     * cover earlier ones.
     */
    public void drawTiles(FontBatch g, float cameraX, float cameraY) {
        int index;
        if(this.scrollX < 0) {
            this.scrollX = 0;
        }

        if(this.scrollY < 0) {
            this.scrollY = 0;
        }

        if(this.scrollX > this.mapWidth - this.viewWidth) {
            this.scrollX = this.mapWidth - this.viewWidth;
        }

        if(this.scrollY > this.mapHeight - this.viewHeight) {
            this.scrollY = this.mapHeight - this.viewHeight;
        }

        this.firstCol = this.scrollX / this.getCellSize();
        this.firstRow = this.scrollY / this.getCellSize();
        this.lastCol = (this.scrollX + this.viewWidth) / this.getCellSize();
        this.lastRow = (this.scrollY + this.viewHeight) / this.getCellSize();
        // Sub-cell part of the scroll, used to shift the whole grid; scrollX 40 gives offset 8, so
        // column 2 is drawn at x -8 and column 3 at x 8.
        int offsetX = this.scrollX % this.getCellSize();
        int offsetY = this.scrollY % this.getCellSize();

        for(index = 0; index < this.layerCount; ++index) {
            for(int row = this.firstRow; row <= this.lastRow && row < this.rows; ++row) {
                for(int col = this.firstCol; col <= this.lastCol && col < this.columns; ++col) {
                    if(row >= 0 && row < this.rows && col >= 0 && col < this.columns && this.tiles[index][row][col] != null) {
                        int drawX = -offsetX + (col - this.firstCol) * this.getCellSize();
                        int drawY = -offsetY + (row - this.firstRow) * this.getCellSize();
                        this.tiles[index][row][col].draw(g, drawX + cameraX, drawY + cameraY);
                        // With debugOverlay, each drawn cell is filled over with one color for a nonzero
                        // collision cell and another for a free one.
                        if(GameConfig.debugOverlay) {
                            if(this.collisionGrid[row][col] != 0) {
                                g.setColor(-1996554240);
                                g.fillRect(drawX + cameraX, drawY + cameraY, this.getCellSize(), this.getCellSize());
                            } else {
                                g.setColor(-2013200640);
                                g.fillRect(drawX + cameraX, drawY + cameraY, this.getCellSize(), this.getCellSize());
                            }
                        }
                    }
                }
            }
        }

        // Each debug rectangle is a ScriptEvent whose area is filled at its raw coordinates,
        // without the camera or scroll offset applied to tiles.
        if(GameConfig.debugOverlay) {
            for(index = 0; index < this.debugRects.size(); ++index) {
                ScriptEvent event = (ScriptEvent)this.debugRects.elementAt(index);
                g.setColor(-2013265665);
                g.fillRect(event.area.x, event.area.y, event.area.width, event.area.height);
            }

        }
    }

    /**
     * useDrawHook routes each visible sprite through drawSprite, so a subclass overriding it
     * affects that layer; otherwise the sprite draws itself directly.
     */
    public void drawSprites(MapSprite[] sprites, FontBatch g, float cameraX, float cameraY, boolean useDrawHook) {
        for(int i = 0; i < sprites.length; ++i) {
            MapSprite sprite = sprites[i];
            if(sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                if(useDrawHook) {
                    drawSprite(sprite, g, cameraX, cameraY);
                } else {
                    sprite.draw(g, cameraX, cameraY);
                }
            }
        }

    }

    /**
     * Updates each overlay whose active flag matches front; render() makes the true pass before
     * the tiles and the false pass after the front sprites.
     */
    public void drawOverlays(FontBatch g, boolean front, float x, float y) {
        for(int i = 0; i < this.overlayLayers.length; ++i) {
            if(this.overlayLayers[i].active == front) {
                this.overlayLayers[i].update(g);
            }
        }

    }

    /**
     * Sprites are positioned in map coordinates, so they receive the camera offset minus the
     * scroll, while drawTiles gets the raw offset and subtracts the scroll itself.
     */
    public void render(FontBatch g, float x, float y, boolean mergeMarbles) {
        g.setColor(this.backgroundColor);
        g.fillRect(0.0F, 0.0F, GameState.designWidth, GameState.designHeight);
        // In sprite-only mode, tiles, layer sprites and overlays are skipped and just the marbles
        // inside the view are drawn.
        if(this.spriteOnlyMode) {
            for(Marble marble = this.spriteList.head; marble != null; marble = marble.next) {
                if(marble.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    marble.draw(g, x - this.scrollX, y - this.scrollY);
                }
            }

        } else {
            this.drawOverlays(g, true, x, y);
            this.drawTiles(g, x, y);
            // Pending sorts run just before drawing so the back and front layers are ordered by
            // bottom edge for this frame.
            if(this.backSortPending) {
                this.sortSprites(this.spritesLayer0);
                this.backSortPending = false;
            }

            if(this.frontSortPending) {
                this.sortSprites(this.spritesLayer2);
                this.frontSortPending = false;
            }

            this.drawSprites(this.spritesLayer0, g, x - this.scrollX, y - this.scrollY, false);
            this.drawSprites(this.groundTiles, g, x - this.scrollX, y - this.scrollY, false);
            this.drawSpriteChain(this.spriteList, this.spritesLayer1, g, x - this.scrollX, y - this.scrollY, mergeMarbles);
            this.drawSprites(this.spritesLayer2, g, x - this.scrollX, y - this.scrollY, true);
            this.drawOverlays(g, false, x, y);
            // The debug paint runs only when both GameConfig.vibration and showDebug are set.
            if(GameConfig.vibration && this.showDebug) {
                this.paintOverlay(g);
            }

        }
    }

    public void paintOverlay(FontBatch g) {
    }

    public void onEvent(String name, int x, int y, boolean flag, boolean extraFlag) {
    }

    @Override
    public void onSave(SaveWriter writer) {
        // Record layout: map name, tile column and row of the current leader, marble count, then
        // one record per saved marble. A reader must follow this order.
        writer.writeUTF(this.game.sceneManager.mapName);
        // The pixel position is truncated to int and then to short before dividing, so x 100 with
        // 16-pixel tiles is saved as column 6; values beyond the short range wrap.
        writer.writeInt((short)((int)this.game.currentLeader().x) / tileSize);
        writer.writeInt((short)((int)this.game.currentLeader().y) / tileSize);
        Marble marble = this.spriteList.head;

        // Marbles with a negative type id are not saved.
        int unsaved;
        for(unsaved = 0; marble != null; marble = marble.next) {
            if(marble.typeId < 0) {
                ++unsaved;
            }
        }

        // The count must match the number of records written below, which use the same typeId
        // test, so a reader can loop that many times.
        writer.writeInt(this.spriteList.count - unsaved);

        for(marble = this.spriteList.head; marble != null; marble = marble.next) {
            if(marble.typeId > -1) {
                this.saveSprite(writer, marble);
            }
        }
    }

    /**
     * Record per marble: int typeId, short x, short y, byte direction, byte taskType; positions
     * are truncated to whole pixels and narrowed to short.
     */
    public void saveSprite(SaveWriter writer, Marble marble) {
        writer.writeInt(marble.typeId);
        writer.writeShort((short)((int)marble.x));
        writer.writeShort((short)((int)marble.y));
        writer.writeByte(marble.getDirection());
        writer.writeByte(marble.taskType);
    }

    /**
     * Forces the next drawSpriteChain call to rebuild the merged draw order, for example after
     * marbles move.
     */
    public void refresh() {
        this.visibleDirty = true;
    }

    /**
     * Marks the merged order for rebuilding regardless of its arguments, just as refresh() does.
     */
    public void markDirty(Marble marble, boolean changed) {
        this.visibleDirty = true;
    }
}
