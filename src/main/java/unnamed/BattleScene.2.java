package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends GameCore implements Updatable, Drawable
{


    /**
     * Every value here is 0..6, the kinds drawKindIcon handles.
     */
    public static final int[] cellKinds = { 1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0 };

    
    public int cellCount;
    
    public int cursorX;


    
    public int phase;

    public int activeCount;
    

    public int lastKey;


    public static final int[] OFFSETS = { 0, -1, 0, 1 };

    public GraphicsDrawer painter = new GraphicsDrawer();
    public int nextState;
    public int selectedOption2;
    public int frameCounter;
    private int blinkTick;
    public int animTicks2;
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    public AnimationPlayer[] actors = new AnimationPlayer[64];
    public int cash;
    public int choice;
    public int phase2;
    public int cursorX2;
    public int bubbleTimer;
    public String[] labels = CafeTextTable.texts;
    public Image[] images = new Image[85];
    public short[] coords = new short[541];
    public short[] tileData = new short[4893];
    public short[] cardTable = new short[805];
    public short[] cellData = new short[1088];
    private AnimationData[] buttons = new AnimationData[13];
    private FrameSet[] effects = new FrameSet[16];
    public String[] messages = new String[10];
    public static int dataWidth;
    public static int dataHeight;
    public static byte[][] levelData;
    public int[][] grid;

    public int[] extraValues;
    public int[] actorX;
    public int[] actorY;
    public int[] expValues;
    public int[] defenseValues;
    public int[] costValues;
    public int[] attackValues;
    public int[] statusValues;
    public int[] colXs;
    public int[] colYs;
    public int[] colWidths;
    public int[] colHeights;
    public int[] frames;
    public int[] facings;
    public int[] directions;
    public int[] queue;

    

    // Runs one step of the incremental resource loading; returns true once every step is done.
    public boolean loadStep() {
        // The loader only reaches step 131, so frameCounter must not exceed 131 or this never
        // returns true. The final step itself returns false; true comes on the next call.
        if (selectedOption2 >= frameCounter) {
            return true;
        }
       
        int i;        
        if(selectedOption2 < 1) {
            selectedOption2++;          
        } else if(selectedOption2 < 2) {
            // The length is in bytes, two per short: 541 shorts read 1082 bytes.
            loadShorts(coords, 0, 541*2, 1+(selectedOption2-1));
            selectedOption2++;
        } else if(selectedOption2 < 3) {
            loadShorts(tileData, 0, 4893*2, 2+(selectedOption2-2));
            selectedOption2++;
        } else if(selectedOption2 < 4) {
            loadShorts(cardTable, 0, 805*2, 3+(selectedOption2-3));
            selectedOption2++;            
        } else if(selectedOption2 < 5) {
            loadShorts(cellData, 0, 1088*2, 4+(selectedOption2-4));
            selectedOption2++;            
        } else if(selectedOption2 < 27) {
            // Steps 5..26 are skipped in a single jump from 5 to 27, where image loading begins.
            selectedOption2+=22;            
        } else if(selectedOption2 < 100) {
            PackedDataReader re;
            try {	
                i = selectedOption2-27;
                re = new PackedDataReader(ByteUtil.loadBundle(0, 234845));
                // Image k sits at bundle entry 27 + k. For example, step 27 reads entry 27 into
                // images[0], and loadIcons reads entry 100 into images[73].
                re.skipEntries(i+27);
                for(int cikl=0; cikl<5; cikl++) {
                    i = selectedOption2-27;
                    Packet p = re.nextPacket();
                    images[i] = ByteUtil.createImage(p.data, 0, p.length);
                    p = null;
                    // The counter moves per image, so if a read throws mid-batch, the images
                    // already read are kept and the next call resumes at the first missing one.
                    selectedOption2++;
                    // At most 5 images are read per call, and the batch stops at step 100 so
                    // images 0..72 come from here. The last batch is steps 97..99, only 3 images.
                    if(selectedOption2==100) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
                e.printStackTrace();
            }            
        } else if(selectedOption2 < 113) {
            PackedDataReader re;
            try {	
                i = selectedOption2-100;
                re = new PackedDataReader(ByteUtil.loadBundle(0, 234845));
                // Buttons start at entry 112 and effects at entry 125, so 13 buttons fill entries
                // 112..124. With a cap of 15, all buttons load in one call. The 16 effects take
                // two calls: 15, then 1.
                re.skipEntries(112+i);
                for(int cikl=0; cikl<15; cikl++) {
                    Packet p = re.nextPacket();
                    buttons[i] = new AnimationData(p.data);
                    p = null;
                    i++;
                    selectedOption2++;
                    if(selectedOption2==113) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
            }
        } else if(selectedOption2 < 129) {
            PackedDataReader re;
            try {	
                i = selectedOption2-113;
                re = new PackedDataReader(ByteUtil.loadBundle(0, 234845));
                re.skipEntries(125+i);
                for(int cikl=0; cikl<15; cikl++) {
                    Packet p = re.nextPacket();
                    effects[i] = new FrameSet(p.data);
                    p = null;
                    i++;
                    selectedOption2++;
                    if(selectedOption2==129) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
            }            
        } else if(selectedOption2 < 130) {
            try {	
                // The level block is entry 141, right after the 16 effects (125 + 16).
                Packet p = loadPackedData(141 + (selectedOption2-129));
                int pos = 0;
                // Width and height are read as signed bytes, so each must be 0..127. The bytes
                // that follow are height rows of width cells, stored row by row.
                dataWidth = p.data[pos]; pos++;	
                dataHeight = p.data[pos]; pos++;
                levelData = new byte[dataHeight][dataWidth];
                for (int y = 0; y < dataHeight; y++) {	
                    for (int x = 0; x < dataWidth; x++) {
                        levelData[y][x] = p.data[pos];
                        pos++;
                    }
                }         
                p = null;
                selectedOption2++;
            } catch (Exception e) {
            }
        } else if(selectedOption2 < 131) {
            // Fills images 73..84, which the batched image steps never reach, and sizes all
            // per-unit arrays for 16 entries.
            loadIcons(0);

            grid = new int[16][16];
            colXs = new int[16];
            colYs = new int[16];
            colWidths = new int[16];
            colHeights = new int[16];
            frames = new int[16];
            facings = new int[16];
            directions = new int[16];
            queue = new int[16];
            extraValues = new int[16];
            actorX = new int[16];
            actorY = new int[16];
            attackValues = new int[16];
            expValues = new int[16];
            defenseValues = new int[16];
            costValues = new int[16];
            statusValues = new int[16];
            
            selectedOption2++;            
        }
        GraphicsDrawer painter = this.painter;
        // Requested after every step, so each step's short-lived buffers can be reclaimed before
        // the next one.
        GameScreen.requestGc();        
        return false;
    }

    public void paintProgress(Graphics g) {
        painter.paintProgress(g, selectedOption2, frameCounter);
    }
    
    public boolean loadIcons(int map) {
        releaseIcons();

	// Only map 0 loads anything. Any other value leaves images 73..84 null and still returns true.
	if (map == 0) {
            try {
		PackedDataReader re;
		int label = 73;
		re = new PackedDataReader(ByteUtil.loadBundle(0, 234845));
		re.skipEntries(27+label);
		for (int cikl = 73; cikl < 85; cikl++) {
                    Packet p = re.nextPacket();
                    images[label] = ByteUtil.createImage(p.data, 0, p.length);
                    p = null;
                    label++;
		}
		re.close();
		re = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
	}        
        return true;
    }

    public void releaseIcons() {
        // Only 73..84 are cleared, the range loadIcons reloads. The images from the batched steps
        // stay.
        for (int j = 84; j >= 73; j--) {
            if (images[j] != null) {
                images[j] = null;
            }
        }
    }

    public boolean createBuffer() {
        bufferState = -1;
        // All drawing in this class assumes this 240x240 area.
        backgroundImage = Image.createImage(240, 240);
        if (backgroundImage == null) {
            return false;
        }
        screenGraphics = backgroundImage.getGraphics();
        painter.setFont(screenGraphics);        
        return true;
    }

    public void drawOffsetFrame(Graphics g, int x, int y, int direction, int anchor, int alpha) {
        // (blinkTick % 6) / 3 is 0 for ticks 0..2 and 1 for ticks 3..5, so the offset alternates
        // between 0 and 2 pixels every 3 ticks.
        int d = (blinkTick % 6) / 3;
        d = 2 * d;


        // The 2-pixel nudge points along the direction: 0 moves up, 1 down, 2 right, 3 left.
        if ((direction) == 0) {
            y = y - d;
        }
        if ((direction) == 1) {
            y = y + d;
        }
        if ((direction) == 2) {
            x = x + d;
        }
        if ((direction) == 3) {
            x = x - d;
        }

        drawFrame(g, x, y, direction, anchor, alpha);
    }

    public void drawFrame(Graphics g, int x, int y, int direction, int anchor, int alpha) {

        // Directions map to frames 6, 5, 0 and 2 for 0, 1, 2 and 3. Each frame is an 8x14 cell of
        // images[67].
        int frameID = 0;

        if (direction == 0) {
            frameID += 6;
        }
        if (direction == 1) {
            frameID += 5;
        }
        if (direction == 3) {
            frameID += 2;
        }

        painter.drawImageRegionRelative(g, images[67], 0, 0, 8, 14,
                frameID, x, y, anchor, alpha);
    }

    public void drawSideIcon(Graphics g, boolean direction, int alpha) {
        if (direction) {
            drawIcon(g, 136, 212, 20, alpha);
        } else {
            drawIcon(g, 220, 212, 20, alpha);
        }
    }

    public void drawIcon(Graphics g, int x, int y, int anchor, int alpha) {
        // Same 0/2-pixel bob as drawOffsetFrame, on top of a fixed 5-pixel drop.
        int da = (blinkTick % 6) / 3;
        da = 2 * da;
        painter.drawImageRelative(g, images[66], x, y + da + 5, anchor, alpha);
    }

    public void drawBorder(Graphics g, int x, int y, int width, int height, int alpha) {
        int rtX = 40;
        int rtY = 34;
        // The fill stops one tile short of each edge. For height 80 at y 160, j runs only at 194;
        // for width 240, k takes 40, 80, 120 and 160.
        for (int j = y + rtY; j < y + height - rtY - 1; j += rtY) {
            for (int k = x + rtX; k < x + width - rtX - 1; k += rtX) {
                painter.drawImageRegionRelative(g, images[53], 200, 0, rtX, rtY, 0, k, j - 10,
                 20, alpha);
            }
        }

        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 0, x + k, y - 10,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 3, x + k, y + height + 4,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY + 6, 0, x, y + j - 10,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY + 6, 3, x + width, y + j - 10,
             24, alpha);
        }

        rtX = 40;
        rtY = 34;
        // One corner piece serves all four corners. The value 0..3 before the position tells them
        // apart.
        int frameX = x;
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 0, frameX, y - 10,
         20, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 2, frameX + width, y - 10,
         24, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 1, frameX, y + height + 4,
         36, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 3, frameX + width, y + height + 4,
         40, alpha);
    }

    public void drawFilledBorder(Graphics g, int x, int y, int width, int height, int alpha) {

        int rtX = 40;
        int rtY = 40;
        for (int j = y + rtY; j < y + height - rtY - 1; j += rtY) {
            for (int k = x + rtX; k < x + width - rtX - 1; k += rtX) {

                painter.drawImageRegionRelative(g, images[53], 200, 0, rtX, rtY, 0, k, j,
                 20, alpha);
            }
        }

        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 0, x + k, y,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 3, x + k, y + height,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY, 0, x, y + j,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY, 3, x + width, y + j,
             24, alpha);
        }

        rtX = 40;
        rtY = 68;
        int frameX = x;
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 0, frameX, y,
         20, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 2, frameX + width, y,
         24, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 1, frameX, y + height,
         36, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 3, frameX + width, y + height,
         40, alpha);
    }

    public void drawAllFrames(Graphics g, int alpha) {
        drawPanels(g, true, true, true, true, alpha);
    }

    public void drawFramed(Graphics g, int alpha) {
        drawTiledBackground(g, alpha);
        drawTopBar(g, alpha);
        drawFrameTiles(g, 8, 40, 224, 192, alpha);
    }


    public void drawFrameTiles(Graphics g, int x, int y, int width, int height, int alpha) {
        int rtX = 24;
        int rtY = 24;
        painter.setColor(g, 0xFFFFF7);
        painter.fillArc(g, x + 2, y + 4, width - 4, height - 8, 20, alpha);
        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[54], 24, 0, rtX, rtY, 0, x + k, y,
             20, alpha);
            painter.drawImageRegionRelative(g, images[54], 24, 0, rtX, rtY, 3, x + k, y + height,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[54], 48, 0, rtX, rtY, 0, x, y + j,
             20, alpha);
            painter.drawImageRegionRelative(g, images[54], 48, 0, rtX, rtY, 3, x + width, y + j,
             24, alpha);
        }
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 0, x, y,
         20, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 2, x + width, y,
         24, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 1, x, y + height,
         36, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 3, x + width, y + height,
         40, alpha);
    }


    public void drawBackdrop(Graphics g, int alpha) {
        drawBorder(g, 0, 160, 240, 80, alpha);
    }

    public void drawSlot(Graphics g, int slot, int anim, int alpha) {
        int id;
        // Slot -1 draws nothing. Otherwise each slot owns five images starting at 24 + slot * 5:
        // the base image and overlays 1..4.
        if (slot == -1) {
            return;
        }
        id = 24 + slot * 5;
        painter.drawImageRelative(g, images[id], 240, 240, 40, alpha);

        // Anim values 1..4 draw overlay id + anim at the slot's position. That position is the
        // pair coords[slot*2], coords[slot*2+1].
        if (anim == -1 || anim == 0) {
            return;

        } else {
            int x = coords[0 + slot * 2];
            int y = coords[0 + slot * 2 + 1];

            painter.drawImageRelative(g, images[id + anim], x, y, 20, alpha);
        }
    }

    public void drawTitle(Graphics g, String s, int page) {
        drawTextRow(g, s, page, 1);
    }

    public void drawSubtitle(Graphics g, String s, int page) {
        drawTextRowAlt(g, s, page, 1);
    }

    public void drawTextRow(Graphics g, String s, int i, int flip) {
        // For example, fontHeight 15 gives a row height of 16, so row 1 lands at y 200 - 16 + 16 +
        // 5 = 205.
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 5, 6, flip);
    }

    public void drawTextRowAlt(Graphics g, String s, int i, int flip) {
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 14, 6, flip);
    }

    public void drawTextRowLow(Graphics g, String s, int i, int flip) {
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 3, 6, flip);
    }

    public void drawCaption(Graphics g, String s) {
        painter.drawImageRelative(g, images[57], 0, 148, 20, 1);
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, 33, 163, 3, 1);
    }

    public void drawCaptionAlt(Graphics g, String s) {
        painter.drawImageRelative(g, images[57], 0, 150 - 10, 20, 1);
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, 33, 156, 3, 1);
    }

    public void drawTopBar(Graphics g, int alpha) {
        int rtX = 40;
        int rtY = 34;
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 0, 0, 0, 20, alpha);
        int k;
        // For the 240-pixel width, the middle pieces land at 40, 80, 120 and 160, and the loop
        // leaves k at 200 for the right cap.
        for (k = rtX; k < (240) - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 40, 0, rtX, rtY, 0, k, 0, 20, alpha);
        }
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 3, k, 0, 20, alpha);
    }

    public void drawBar(Graphics g, int y, int anchor, int alpha) {
        int rtX = 40;
        int rtY = 34;
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 0, 0, y, anchor, alpha);
        int k;
        for (k = rtX; k < (240) - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 40, 0, rtX, rtY, 0, k, y, anchor, alpha);
        }
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 3, k, y, anchor, alpha);
    }

    public void drawHeading(Graphics g, String s, int align, int justify) {
        int x = 120;
        int anchor = 3;
        // (align | 4) == 4 holds for align 0 or 4, and the next test holds for 0 or 8. So align 0
        // ends at the right edge (x 208), not centred. Any value other than 0, 4 or 8 stays
        // centred at 120.
        if ((align | 4) == 4) {
            x = 32;
            anchor = 6;
        }
        if ((align | 8) == 8) {
            x = 208;
            anchor = 10;
        }
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, x, 19, anchor, justify);
    }

    public void drawTiledBackground(Graphics g, int alpha) {
        int w = images[58].getWidth();
        int h = images[58].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 0; y < 240; y += h) {
                painter.drawImageRelative(g, images[58], x, y, 20, alpha);
            }
        }
    }

    public void drawTiled(Graphics g, int id, int alpha) {
        // Spacing always comes from image 58, not from images[id].
        int w = images[58].getWidth();
        int h = images[58].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 0; y < 240; y += h) {
                painter.drawImageRelative(g, images[id], x, y, 20, alpha);
            }
        }
    }

    public void drawSplitBackground(Graphics g, int id1, int id2, int alpha) {
        int w = images[id1].getWidth();
        int h = images[id1].getHeight();
        for (int x = 0; x < 240; x += w) {
            // The top half is drawn first, so tiles running past y 120 are covered by the bottom
            // half.
            for (int y = 0; y < 120; y += h) {
                painter.drawImageRelative(g, images[id1], x, y, 20, alpha);
            }
        }
        w = images[id2].getWidth();
        h = images[id2].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 120; y < 240; y += h) {
                painter.drawImageRelative(g, images[id2], x, y, 20, alpha);
            }
        }
    }

    public void drawPanels(Graphics g, boolean bg, boolean bar, boolean border, boolean frame, int alpha) {
        if (bg) {
            drawTiledBackground(g, alpha);
        }
        if (bar) {
            drawTopBar(g, alpha);
        }
        if (frame) {
            drawFrameTiles(g, 8, 36, 224, 120, alpha);
        }
        if (border) {
            drawBackdrop(g, alpha);
        }
    }

    public void drawKindIcon(Graphics g, int kind, int alpha) {
        // An unhandled kind leaves all values at 0, which gives a zero-size region.
        int x = 0, y = 0, ax = 0, ay = 0, sx = 0, sy = 0;
        switch (kind) {
            case 0:
                x = 96;
                y = 108;
                ax = 0;
                ay = 0;
                sx = 48;
                sy = 24;
                break;
            case 1:
                x = 94;
                y = 108;
                ax = 48;
                ay = 0;
                sx = 64;
                sy = 24;
                break;
            case 2:
                x = 84;
                y = 108;
                ax = 0;
                ay = 24;
                sx = 88;
                sy = 24;
                break;
            case 3:
                x = 90;
                y = 108;
                ax = 112;
                ay = 0;
                sx = 72;
                sy = 24;
                break;
            case 4:
                x = 90;
                y = 108;
                ax = 88;
                ay = 24;
                sx = 72;
                sy = 24;
                break;
            case 5:
                x = 36;
                y = 16;
                ax = 0;
                ay = 48;
                sx = 176;
                sy = 24;
                break;
            case 6:
                x = 64;
                y = 112;
                ax = 0;
                ay = 72;
                sx = 112;
                sy = 16;
                break;
        }
        painter.drawImageClippedRelative(g, images[0], ax, ay, sx, sy, x, y, 20, alpha);
    }

    public void drawOptions(Graphics g, String s, int i, int flip) {
        int diag = painter.fontHeight + 2;
        int x = 80;
        int y = 200 - diag + diag * 1;
        painter.setColor(g, 0xFFFFFF);
        drawTitle(g, s, 0);
        // Two fixed choices, labels[20] and labels[21], sit at x 80 and 120. Only the one equal to
        // i is red and gets a pointer 14 pixels to its left. An i outside 0..1 highlights neither.
        for (int j = 0; j < 2; j++) {
            painter.setColor(g, 0xFFFFFF);
            if (j == i) {
                painter.setColor(g, 0xFF0000);
                drawFrame(g, x - 14, y + 5, 2, 6, 1);
            }
            painter.drawStringRelative(g, labels[20 + j], x, y + 5, 6, flip);
            x += 40;
        }
    }



    public void initSlots() {
        // Must run before resetSlots or allocSlot, which call methods on every entry.
        for (int j = 0; j < 64; j++) {
            actors[j] = new AnimationPlayer();
        }
    }

    public void resetSlots() {
        for (int j = 0; j < 64; j++) {
            actors[j].reset();
        }
    }

    public int allocFromTable(int row) {
        // Each seatTable row gives button, effect, image and overlay indices, in that order.
        return allocSlot(seatTable[row][0], seatTable[row][1], seatTable[row][2], seatTable[row][3]);
    }

    // Takes the first free slot; returns its index, or -30000 when all slots are in use.
    public int allocSlot(int buttonIdx, int effectIdx, int imageIdx, int overlayIdx) {
        Image img2 = null;
        Image img3 = null;
        // A negative image or overlay index passes null instead of an image. buttonIdx must be
        // 0..12 and effectIdx 0..15.
        if (imageIdx >= 0) {
            img2 = images[imageIdx];
        }
        if (overlayIdx >= 0) {
            img3 = images[overlayIdx];
        }
        for (int j = 0; j < 64; j++) {
            // baseX is the in-use flag: 0 means free, and allocSlot sets it to 1. freeSlot only
            // clears the flag, and the reset happens when the slot is taken again.
            if (actors[j].baseX == 0) {
                actors[j].reset();
                actors[j].baseX = 1;
                actors[j].init(buttons[buttonIdx], effects[effectIdx], img2, img3);
                return j;
            }
        }
        return 0xffff8ad0;
    }

    public int freeSlot(int index) {
        // Indices outside 0..63 are ignored and return -30000, the same value as a failed
        // allocSlot.
        if ((index >= 0) && (index < 64)) {
            actors[index].baseX = 0;
            return index;
        }
        return 0xffff8ad0;
    }

    public void setSlotValue(int index, int value) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setRotation(value);
        }
    }

    /**
     * Returns -30000 for an index outside 0..63.
     */
    public int getSlotState(int index) {
        if ((index >= 0) && (index < 64)) {
            return actors[index].posX;
        }
        return 0xffff8ad0;
    }

    public int getSlotLevel(int index) {
        if ((index >= 0) && (index < 64)) {
            return actors[index].posY;
        }

        return 0xffff8ad0;
    }

    public void setSlotPosition(int index, int x, int y) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setPosition(x, y);
        }
    }

    public void setSlotAngle(int index, int angle) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setCurrentSet(angle);
        }
    }

    public void setSlotMode(int index, int mode) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setOpacity(mode);
        }
    }

    public void updateSlots() {
        for (int j = 0; j < 64; j++) {
            // Free slots are skipped, so freed entries stop animating but keep their last state.
            if (actors[j].baseX != 0) {
                actors[j].advance();
            }
        }
    } 
}
