package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable {
	public static final int BUFFER_STATE_GOODS_LIST_MENU = 6;

	public static final int[] CAT_CYCLE_INDICES = { 1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0 };

	public int scrollX;
	public int txtWidth;
	public int creditLabel;
	public int creditPage;
	public int creditSprite;
	public int scrollPhase;
	public int pauseTimer;
	public int param;
	public int scrollPos;
	public static final int[] SHELF_LAYOUT_SEQUENCE = { 0, 1, 2, 3 };
	public KeyState painter = new KeyState();
	public int nextState;
	private int dirtyFlags;
	public int wavPlaying;
	private RecordBackedBuffer board;
	private int tick;
	public int slotCap;
	public int[] valueBuffer = new int[1229];
	public Image backgroundImage;
	public int bufferState;
	public Graphics screenGraphics;
	private int[] slotIds = new int[66];
	private int[][] cardStats = new int[5][32];
	private int[] playerStats = new int[64];
	private int[] purchased = new int[136];
	private int[] collected = new int[136];
	private int[] rankings = new int[10];
	public int cash;
	public int choice;
	public int currentState;
	public int hungerLevel;
	public int difficulty;
	public int subState;
	public int currentDay;
	public int day;
	public String[] labels = TextTable.texts;
	public Image[] images = new Image[85];
	public short[] layoutData = new short[541];
	public short[] cells = new short[1088];
	public boolean isHardMode = false;
	public int shopPanelCount;
	public int[] shopListIndices = new int[3];

	public void drawItemListPage(Graphics graphics, int param) {
		if (bufferState != BUFFER_STATE_GOODS_LIST_MENU) {
			drawFramed(screenGraphics, 0);
			drawHeading(screenGraphics, labels[144], 1, 0);
			bufferState = BUFFER_STATE_GOODS_LIST_MENU;
		}
		painter.drawImage(graphics, backgroundImage, 0, 0, 20, 1);
		int lineHeight = painter.fontHeight + 2;
		if (!isHardMode) {
			int itemCount = 5;
			int row = 0;
			int x = 40;
			// Centres itemCount rows on y = 136. Example: fontHeight 14 gives lineHeight 16 and a
			// first row at 136 - 64/2 = 104.
			int y = 136 - (lineHeight * (itemCount-1))/2;
			String text;
			for(int i=0, suffix=0; i<5; i++) {
				text = labels[121 + i];

				if (playerStats[3] == i) {
					text += labels[42];
					KeyState.setColor(graphics, 16711680);
				} else {
					// suffix advances only on rows that are not the current one, so the labels
					// from 212 are numbered without a gap for the marked row.
					text += labels[212 + suffix];
					suffix++;
					KeyState.setColor(graphics, 0);
				}
				// Rows before param are skipped but still advance suffix, and at most itemCount
				// rows are drawn.
				if (i >= param) {
					painter.drawText(graphics, text, x, y, 6, 1);
					graphics.drawString("1 / 2", 120, 233, 17);
					y += lineHeight;
					row++;
				}
				if(row >= itemCount) {
					break;
				}
			}
		} else if (isHardMode) {
			int itemCount = 5;
			int row = 0;
			int x = 40;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			String text;
			for(int i=5, suffix=0; i<10; i++) {
				text = labels[121 + i];
				if (playerStats[3] == i) {
					text += labels[42];
					KeyState.setColor(graphics, 16711680);
				} else {
					text += labels[212 + suffix];
					suffix++;
					KeyState.setColor(graphics, 0);
				}
				if (i >= param) {
					painter.drawText(graphics, text, x, y, 6, 1);
					KeyState.setColor(graphics, 0);
					graphics.drawString("2 / 2", 120, 233, 17);
					y += lineHeight;
					row++;
				}
				if(row >= itemCount) {
					break;
				}
			}
		}
	}
	
	public void drawBuyMenu(Graphics graphics, int param) {
		if (bufferState != BUFFER_STATE_GOODS_LIST_MENU) {
			drawFramed(screenGraphics, 0);
			drawHeading(screenGraphics, labels[148],1,0);
			bufferState = BUFFER_STATE_GOODS_LIST_MENU;
		}
		painter.drawImage(graphics, backgroundImage, 0, 0, 20, 1);

		int lineHeight = painter.fontHeight + 2;
		int itemCount = 10;
		int x = 0;
		int y = 136 - (lineHeight * (itemCount-1))/2;
		int row = 0;
		int idx = 0;
		String text;

		// paint only one page of six items
		idx = param * 6;
		for (; row < 6; row++, idx++) {
			KeyState.setColor(graphics, 0);

			if (purchased[idx] != 0) {
				x = 40;
				// cells holds eight shorts per item: field 0 is the cost and field 7 is the icon
				// index.
				int offset = idx * 8;
				int index = cells[offset + 7];
				// A negative icon index falls back to the first icon. Icons are 12 px wide in
				// images[70], so index 3 starts at x = 36.
				if(index<0) { index = 0; }
				// icon
				painter.drawImageRegion(graphics, images[70], 12*index, 0, 12, 12, x-5, y+42, 6, 1);
				x += 13;
				// name
				text = labels[2200 + idx];
				painter.drawText(graphics, text, x-5, y+42, 6, 1);

				// cost
				x = 208;
				text = new StringBuffer().append("")
						.append((int)cells[offset + 0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawText(graphics, text, x, y+42, 10, 1);
			} else {
				int t = 120;
				text = labels[7];
				painter.drawText(graphics, text, t, y+42, 3, 1);
			}

			y += lineHeight;
		}

		// draw paging
		y += lineHeight;
		text = new StringBuffer().append("").append(param+1).toString();
		text = new StringBuffer().append(text).append("/").toString();
		text = new StringBuffer().append(text).append(22).toString();
		painter.drawText(graphics, text, 120, y+13, 3, 1);

		// draw arrows
		x = 0;
		// For four of every eight ticks both arrows sit 2 px closer to the centre, which makes
		// them pulse.
		if (tick%8 < 4) {
			x = x + 2;
		}
		final int cx = x;
		y = 136;
		drawFrame(graphics, cx, y, 3, 6, 1);
		x = 240;
		if (tick%8 < 4) {
			x = x - 2;
		}
		final int cx2 = x;
		drawFrame(graphics, cx2, y, 2, 10, 1);
	}
	
	public void drawSaleList(Graphics graphics, int param) {
		int lineHeight;

		drawFramed(graphics, 1 /* frame */);
		drawHeading(graphics, labels[149],1,1);
		
		// lineHeight = font height + line spacing
		lineHeight = painter.fontHeight + 2;

		if (!isHardMode) {
			int itemCount = 5;
			int x = 120;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			for(int i=0; i<5; i++) {
				String text = labels[121 + i];
				// blink the selected row
				KeyState.setColor(graphics, 0);
				// The selected row turns red for ten of every twenty ticks.
				if (i == param && (tick % 20) < 10) {
					KeyState.setColor(graphics, 16711680);
				}
				text = text + formatDate(rankings[i]);
				painter.drawText(graphics, text, x, y, 3, 1);
				graphics.drawString("1 / 2", 120, 233, 17);
				y += lineHeight;
			}
		} else if (isHardMode) {
			int itemCount = 5;
			int x = 120;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			for(int i=5; i<10; i++) {
				String text = labels[121 + i];
				// blink the selected row
				KeyState.setColor(graphics, 0);
				if (i == param && (tick % 20) < 10) {
					KeyState.setColor(graphics, 16711680);
				}
				text = text + formatDate(rankings[i]);
				painter.drawText(graphics, text, x, y, 3, 1);
				graphics.drawString("2 / 2", 120, 233, 17);
				y += lineHeight;
			}
		}
	}
	
	public void drawShopPanel(Graphics graphics, int param, boolean disabled, boolean disabled2, int param3, int param4) {
		boolean flash = false;
		// initial screen
		if(bufferState < 63) {
			drawAllFrames(screenGraphics, 0);
			this.drawHeading(screenGraphics, labels[151], 1, 0);
			drawSlot(screenGraphics, (int)6-1, -1, 0);
			flash = true;
			bufferState = 63;
		}
		if(bufferState == 64) {
			drawPanels(screenGraphics, false, false, false, true, 0);
			drawSlot(screenGraphics, (int)6-1, -1, 0);
			flash = true;
			bufferState = 63;
		}
		// The list and the money lines go into the buffer only when it was just rebuilt. Per-frame
		// parts are drawn afterwards straight to graphics.
		if(flash) {
			// [item list]
			if(param3 == 0) {
				int lineHeight = painter.fontHeight + 2;
				int iy = 96 - (lineHeight*(3-1))/2;
				int i = 0;
				while(i < shopPanelCount) {
					int x = 40;
					int idx = shopListIndices[i];
					int offset = idx * 8;
					KeyState.setColor(screenGraphics, 0);
					// Grey marks an item the player cannot afford. A purchased item is grey too
					// unless disabled2, when it is blue. Red is applied below when the cost is
					// replaced.
					if(playerStats[0] < cells[offset + 0]) {
						KeyState.setColor(screenGraphics, 10066329);
					}
					if(!disabled2 && purchased[idx] != 0) {
						KeyState.setColor(screenGraphics, 10066329);
					}
					if(disabled2 && purchased[idx] != 0) {
						KeyState.setColor(screenGraphics, 255);
					}
					// icon
					int index = cells[offset + 7];
					if(index<0) { index = 0; }
					painter.drawImageRegion(screenGraphics, images[70], 12*index, 0, 12, 12, x-5, iy, 6, 0);
					x += 13;
					// item's name
					String text = labels[2200 + idx];
					painter.drawText(screenGraphics, text, x-5, iy, 6, 0);
					// item's cost
					x = 213;
					text = new StringBuffer().append("")
							.append((int)cells[offset + 0]).toString();
					text = new StringBuffer().append(text).append("\u842c\u5143").toString();
					if(purchased[idx] != 0) {
						if(!disabled2) {
							text = "\u5df2\u8cfc\u5165";
							KeyState.setColor(screenGraphics, 16711680);
						} else {
							KeyState.setColor(screenGraphics, 255);
						}
					}
					painter.drawText(screenGraphics, text, x, iy, 10, 0);
					i++;
					iy += lineHeight;
				}
				KeyState.setColor(screenGraphics, 16777215);
				drawTextRowLow(screenGraphics, "\u8cb7\u54ea\u4e00\u500b\u5462?", 0, 0);
				drawTextRowLow(screenGraphics, "\u6240\u64c1\u6709\u7684\u91d1\u984d\uff1a", 1, 0);
				String text = new StringBuffer().append("    ")
						.append(playerStats[0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				drawTextRowLow(screenGraphics, text, 2, 0);
			} else {
				int lineHeight = painter.fontHeight + 2;
				int itemCount = 5;
				int x = 40;
				int iy = 96 - (lineHeight*(itemCount-1))/2 + lineHeight;
				// In confirm mode param indexes shopListIndices rather than the cell table.
				int idx = shopListIndices[param];
				int offset = idx * 8;
				// icon
				int index = cells[offset + 7];
				if(index<0){index=0;}
				painter.drawImageRegion(screenGraphics, images[70], 12*index, 0, 12, 12, x-10, iy, 6, 0);
				x += 13;
				KeyState.setColor(screenGraphics, 0);
				// item's name
				String text = labels[2200 + idx];
				painter.drawText(screenGraphics, text, x-10, iy, 6, 0);
				// item's cost
				text = new StringBuffer().append("")
						.append((int)cells[offset + 0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawText(screenGraphics, text, 210, iy, 10, 0);
				// money owned
				iy += lineHeight*2;
				text = new StringBuffer().append("\u6240\u64c1\u6709\u7684\u91d1\u984d\uff1a").append(playerStats[0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawText(screenGraphics, text, x-20, iy, 6, 0);
			}
		}
		
		// buffer ==> screen
		painter.drawImage(graphics, backgroundImage, 0, 0, 20, 1);
		if(param3 == 0) {
			int lineHeight = painter.fontHeight + 2;
			int iy = 96 - (lineHeight*(3-1))/2;
			int i = 0;
			while(i < shopPanelCount) {
				int x = 40;
				// The cursor frame is drawn each frame outside the buffer, so moving the selection
				// needs no rebuild.
				if(i == param) {
					drawFrame(graphics, x-5, iy, 2, 10, 1);
				}
				i++;
				iy += lineHeight;
			}
			if(disabled) {
				int x = 0;
				// arrows
				drawOffsetFrame(graphics, x, 96, 3, 6, 1);
				drawOffsetFrame(graphics, 240, 96, 2, 10, 1);
			}
		} else {
			KeyState.setColor(graphics, 16777215);
			// Purchase this?
			drawOptions(graphics, "\u8cb7\u9019\u500b\u55ce\uff1f", param4, 1);
		}
	}
	
	public void drawStatBars(Graphics graphics, int statIdx, int finalState) {
		drawSlot(graphics, 0 + statIdx, 0 + layoutData[37 + statLevel(statIdx)], 1);
		
		int x2 = 42;
		// first line of the stat bars
		int y2 = 180;
		// line spacing
		int lw = 17;
		String text = labels[135];

		drawButtonImage(graphics, 0, 0, 40, y2+35, 24, 12, false);

		int x3 = x2 + (painter.font.stringWidth(text)+5);
		// Only the icon at position 4 - level uses the lit row 0, which makes the marker go
		// further left as the level rises. Example: level 1 lights the fourth icon.
		int div = 4 - statLevel(statIdx);
		for (int wk = 0; wk < 5; wk++) {
			painter.drawImageRegion(graphics, images[68], 0+(wk*12), 12, 12, 12, x3, y2, 6, 1);
			if (wk == div) {
				painter.drawImageRegion(graphics, images[68], 0+(wk*12), 0, 12, 12, x3, y2, 6, 1);
			}
			x3 += 13;
		}
		y2 = y2+lw;
		drawButtonImage(graphics, 24, 0, 40, y2+27+10, 24, 12, false);
		drawButtonImage(graphics, 48, 0, 40, y2+27+27, 24, 12, false);
		drawButtonImage(graphics, 72, 0, 40, y2+27+40, 24, 12, false);
		
		for(int i2 = 0; i2 < 3; i2++) {
			int x4 = 42 + painter.font.stringWidth(labels[136+i2]);
			// Each icon stands for two points: a value of 7 draws three full icons, one half icon
			// and one empty one. A value of 10 fills all five.
			int wk = cardStats[statIdx][2+i2]/2;
			int count = 0;
			// full icons
			while(count < wk) {
				painter.drawImageRegion(graphics, images[69], 0, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				++count;
			}
			// half icon
			if(cardStats[statIdx][2+i2]%2 == 1) {
				painter.drawImageRegion(graphics, images[69], 12, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				count++;
			}
			// empty icons
			while(count < 5) {
				painter.drawImageRegion(graphics, images[69], 24, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				count++;
			}
			y2 = y2+lw;
		}
		
	}
		
	public void initStageOne() {
		painter.setScreenMode(2);
		painter.setInputMode(5,  0);
		nextState = 12800;

		initState(611, 1 /* timer */, -1);

		dirtyFlags = 12543;
	}
	
	public void tickStageOne() {
		boolean proceed = this.runScript();

		// Key 17 ends the script early.
		if(painter.pressedKey==17) proceed = true;
		if(proceed) {
			painter.setInputMode(0,  0);
			this.drawBackdrop(0,  1, 10,  8192);
		}
	}
	
	public void paintStageOne(Graphics g) {
		paintPhase(g);
	}

	public void initStageTwo() {
		painter.setScreenMode(2);
		painter.setInputMode(5,  0);
		nextState = 13312;

		initState(681, 1 /* timer */, -1);
		
		updateUnits();

		this.loadScene(2);

		dirtyFlags = 12543;
	}

	public void tickStageTwo() {
		boolean proceed = this.runScript();

		if(painter.pressedKey==17) proceed = true;
		if(proceed) {
			// The next state is changed here instead of starting a backdrop transition as the
			// other stages do.
			this.nextState = 8960;
		}
	}
	
	public void paintStageTwo(Graphics g) {
		paintPhase(g);
	}
	
	public void initStageThree() {
		this.initState(97, 1 /* timer */, -1);

		painter.setScreenMode(2);
		painter.setInputMode(5,  0);
		nextState = 6912;

		dirtyFlags = 12543;

		this.subState = 0;

		this.loadScene(6);
	}
	
	public void updateSequence() {
		if(subState == 0) {
			boolean proceed = this.runScript();
			if(painter.pressedKey==17) {
				proceed = true;
			}
			if(proceed) {
				// find the place of this result among the saved rankings
				this.currentDay = -1;
				// Rankings are kept in ascending order with -1 marking an unused slot, so a score
				// takes the first empty slot or the first slot whose score is not smaller.
				// Example: {50, 80, -1, ...} with a score of 60 gives slot 1. If all ten are
				// filled and smaller, currentDay stays -1 and nothing is inserted.
				for(int i = 0; i < 10; i++) {
					if(rankings[i] == -1) {
						this.currentDay = i;
						break;
					}
					if(rankings[i] >= playerStats[2]) {
						this.currentDay = i;
						break;
					}
				}
				if(this.currentDay != -1) {
					// Shifting from the bottom up drops the old rankings[9] and frees currentDay
					// for the new score.
					for(int i = 9; i > this.currentDay; i--) {
						rankings[i] = rankings[i-1];
					}
					rankings[this.currentDay] = playerStats[2];
				}
				saveCounters();
				// Anything bought this run is marked in collected, which is only ever set here,
				// never cleared.
				for(int i = 0; i < 136; i++) {
					if(purchased[i] != 0) {
						collected[i] = 1;
					}
				}
				saveQueue();
				saveState(-1);
				subState = 1;
				return;
			}
		}
		if(subState == 1) {
			loadScene(0);
			subState = 2;
			creditPage = 0;
			creditLabel = 554;
			scrollX = 480;
			txtWidth = 0;
			for(int i = 0; i < 4; i++) {
				int width = painter.font.stringWidth(labels[creditLabel+i]);
				if(txtWidth < width) {
					txtWidth = width;
				}
			}
			this.resetSlots();
			// A layout entry of -1 means the page has no sprite. Pages 0 to 5 read entries 519 to
			// 524.
			if(layoutData[519+creditPage] != -1) {
				creditSprite = this.allocFromTable(0 + layoutData[519+creditPage]);
				// The sprite sits 24 px to the left of the widest text line, so it follows the
				// text as it scrolls.
				this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
				this.setSlotAngle(creditSprite, 6);
			}

			scrollPhase = 0;

			painter.setInputMode(5, 0);
			this.setupWindow(0,  0, 10, nextState, 16777215);
			return;
		}
		if(subState == 2) {
			this.updateSlots();

			// scroll each text page in from the right, faster while a key is held
			if(scrollPhase == 0 || scrollPhase == 2) {
				int speed = 1;
				// Key bit 0x10000 or 0x20 doubles the scroll from 6 to 12 px per tick.
				if((painter.heldKeys & 0x10000) != 0x10000) {
					if((painter.heldKeys & 0x20) == 0x20) {
						speed = 2;
					}
				} else {
					speed = 2;
				}
				scrollX -= 6*speed;
				this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
				// The first pass stops once the page reaches 228 or less and then waits 20 ticks
				// before moving on.
				if(scrollPhase == 0 && scrollX <= 228) {
					if(layoutData[519+creditPage] != -1) {
						this.setSlotAngle(creditSprite, 12);
					}
					pauseTimer = 0;
					scrollPhase = 1;
				}
			}
			// pause in the middle of the screen
			if(scrollPhase == 1) {
				pauseTimer++;
				if(pauseTimer >= 20) {
					if(layoutData[519+creditPage] != -1) {
						setSlotAngle(creditSprite, 6);
					}
					scrollPhase = 2;
				}
			}
			// page has left the screen
			if(scrollX < 0) {
				scrollPhase = 0;
				creditPage++;
				// After six pages the closing screen starts.
				if(creditPage >= 6) {
					this.subState = 3;
					return;
				}
				creditLabel = 554+creditPage*4;
				scrollX = 480;
				txtWidth = 0;
				int width = painter.font.stringWidth(labels[creditLabel+0]);
				if(txtWidth < width) {
					txtWidth = width;
				}
				this.resetSlots();
				if(layoutData[519+creditPage] != -1) {
					creditSprite = this.allocFromTable(0 + layoutData[519+creditPage]);
					this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
					this.setSlotAngle(creditSprite, 6);
				}
			}
			// Key 17 skips the remaining credits.
			if(painter.pressedKey==17) {
				this.subState = 6;
			}
			dirtyFlags = 12543;
			return;
		}
		if(subState == 3) {
			scrollX = 240;
			this.resetSlots();
			for(int i = 0; i < 5; i++) {
				// The five sprites use slotIds 54 to 58. Their table entries are at layoutData 526
				// to 530, x offsets at 531 to 535 and y at 536 to 540.
				slotIds[54+i] = this.allocFromTable(0 + layoutData[526+i]);
				this.setSlotPosition(slotIds[54+i], layoutData[531+i]+scrollX, layoutData[536+i]);
				this.setSlotAngle(slotIds[54+i], 6);
			}
			this.subState = 4;
			dirtyFlags = 12543;
			return;
		}
		if(subState == 4) {
			this.updateSlots();
			int speed = 1;
			// Only bit 0x10000 doubles the speed here.
			if((painter.heldKeys & 0x10000) == 0x10000) {
				speed = 2;
			}
			scrollX -= 6*speed;
			// Clamping to 0 makes the sprites stop exactly on their layout positions before they
			// switch to angle 12.
			if(scrollX <= 0) {
				scrollX = 0;
				for(int i = 0; i < 5; i++) {
					this.setSlotPosition(slotIds[54+i], layoutData[531+i]+scrollX, layoutData[536+i]);
					this.setSlotAngle(slotIds[54+i], 12);
				}
				painter.setInputMode(0, 0);

				this.subState = 5;
				return;
			}
			for(int i = 0; i < 5; i++) {
				this.setSlotPosition(slotIds[54+i], layoutData[531+i]+scrollX, layoutData[536+i]);
			}
			if(painter.pressedKey==17) {
				this.subState = 6;
			}
			dirtyFlags = 12543;
			return;
		}
		if(subState == 5) {
			this.updateSlots();
			if(painter.pressedKey==16) {
				this.subState = 6;
			}
			dirtyFlags = 12543;
			return;
		}
		if(subState == 6) {
			this.resetSlots();
			subState = 8;
			// The ranking page is shown only when this result entered the table in subState 0.
			if(this.currentDay != -1) {
				subState = 7;
			}
			this.painter.clearKeys();
			dirtyFlags = 12543;
			this.painter.setInputMode(0,  0);
			return;
		}
		if(subState == 7) {
			if(painter.pressedKey==16) {
				this.subState = 8;
			}
			dirtyFlags = 12543;
			return;
		}
		if(subState == 8) {
			drawBackdrop(0,  1,  10,  2048);
			return;
		}
	}
	
	public void paintSequence(Graphics g) {
		if(this.subState == 0) {
			paintPhase(g);
		}
		if(this.subState == 2) {
			painter.drawImage(g, this.images[6], 0, 0, 20, 1);
			int x = this.scrollX;
			int y = 100;
			for(int i = 0; i < 4; i++) {
				painter.drawText(g, this.labels[this.creditLabel+i], x, y, 10, 1);
				y += 20;
			}
			drawUnits(g, 1);
		}
		if(this.subState == 4 || this.subState == 5) {
			painter.drawImage(g, this.images[6], 0, 0, 20, 1);
			int x = this.scrollX;
			int y = 100;
			for(int i = 0; i < 4; i++) {
				painter.drawText(g, this.labels[578+i], x+120, y, 3, 1);
				y += 20;
			}
			drawUnits(g, 1);
		}
		// The ranking page highlights currentDay, which blinks only when it falls on the page the
		// difficulty shows.
		if(subState == 7) {
			drawSaleList(g, currentDay);
		}
		if(subState == 8) {
		}
	}
}
