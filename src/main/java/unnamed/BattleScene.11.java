package unnamed;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable
{
	public int lastKey;
	public int phase;
	public int cursorX, cursorX2;
	public int viewX;
	public int currentLevel;
	public int pathIndex;

	public Randomizer painter = new Randomizer();
    public int[] counters = new int[2];
	public int[] pixelBuffer = new int[1229];
	private int[][] cardStats = new int[5][32];
	
	public Image[] images = new Image[85];
	public short[] coords = new short[541];
	public String[] messages = new String[10];
	public int[] counters2 = new int[32];
	
	public int levelWidth, tileWidth=20;
	
	public int enemyCount;
	public int[] actorX, actorY, attackValues, defenseValues;
	public int[] facings, directions, expValues, costValues;
	
	public int[] colXs, colYs, colWidths, colHeights, colFrames, colFlags;
	public int colCount;
	
	public int[] queue;
	public int queueCount;
	
	public int[] extraValues;
	public int queueHead;
	public int homeX, homeY, exitX, exitY;
	public int keyX, keyY, altX, altY;
	public int pauseTicks;
	public int bombX, bombY;
	public int bombsLeft;
	
	//Actor columns: [0] type, [1] state, [2] state on arrival, [4] direction,
	//[8],[9] tile, [10],[11] destination tile, [15] step counter, [16] sprite slot
	public int[][] actorStates = new int[32][32];
	public int[][] effects2 = new int[20][8];
	
	public int flashTile;
	public int fadeStep;
	public int selectActive;
	public int bombIcon;
	public int selectIcon;
	public boolean stateFlag;
	
	//Static Arrays
	public static final int[] modeTable =
	{
		1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0
	};
	public static final int[] OFFSETS=
	{
		0, -1, 0, 1
	};
	public static final int[] dirDY=
	{
		-1, 0, 1, 0
	};
	public static final int[] indexSeq =
	{
		0,1,2,3
	};
	public static final int[] levelColors =
	{
		0xF884B6, 0xFCBEC4, 0xFFF7D2, 0xFCBEC4
	};
	
	public void updateActors()
	{
		for(int slot=0; slot<32; slot++)
		{
			//Type: Character
			if(actorStates[slot][0]==1)
				updateEnemy(slot);
	
			//Type: Bomb
			if(actorStates[slot][0]==2)
				updateBomber(slot);

			//Check if Slot is at a Tile
			if(actorStates[slot][1]==14)
			{
				//Check if destination reached
				if(actorStates[slot][8]==actorStates[slot][10] && actorStates[slot][9]==actorStates[slot][11])
				{
					// On arrival the state saved in [2] takes over, and a queued facing in [6]
					// replaces the direction unless it is -1.
					actorStates[slot][1]=actorStates[slot][2];
					
					if(actorStates[slot][6]!=-1)
						actorStates[slot][4]=actorStates[slot][6];

					actorStates[slot][6]=-1;	//Reset Dir
					actorStates[slot][15]=0;		//Reset Offset
				}
				
				//Reset if cancelled
				else if(actorStates[slot][25]==1)
				{
					actorStates[slot][25]=0;
					
					actorStates[slot][1]=actorStates[slot][2];
					
					if(actorStates[slot][6]!=-1)
						actorStates[slot][4]=actorStates[slot][6];

					actorStates[slot][6]=-1;	//Reset Dir
					actorStates[slot][15]=0;		//Reset Offset
				}			
			
				else
				{
					//Check possible paths
					int dir=0, open=0, dx=0, dy=0, choice=-1;
					int[] paths=new int[4], pathIsOpen=new int[4], canGo=new int[4];
					
					// Candidate order is forward, one side, the other side, then reverse. Facing 0
					// (up) gives 0,1,3,2. Only the first three are tested, so reversing happens
					// only at a dead end.
					paths[0]=actorStates[slot][4]; paths[1]=(actorStates[slot][4]+1)%4;
					paths[2]=(actorStates[slot][4]+3)%4; paths[3]=(actorStates[slot][4]+2)%4;
					
					//Test forward left right, not backwards, since we won't go that way
					for(int p=0; p<3; p++)
					{
						pathIsOpen[p]=0;			//Reset
						dir=paths[p];

						// A result of 1 counts the neighbouring tile as open for this actor type.
						if(isSolid(actorStates[slot][8]+OFFSETS[dir], actorStates[slot][9]+dirDY[dir], actorStates[slot][0])==1)
						{
							pathIsOpen[p]=1;		//Store Result
							open++;					//Update Counter
						}
					}
					
					for(int p=0;p<4;p++)	//Check which to exclude
						canGo[p]=0;
					for(int p=0;p<3;p++)
					{
						//If a viable direction, flag it
						if(pathIsOpen[p]!=0)
							canGo[paths[p]]=1;
					}

					// When the forward tile is open and moving forward closes the distance on
					// either axis, open is set to -1 so none of the branches below run and the
					// current direction is kept without a new decision.
					if(pathIsOpen[0]==1)
					{
						dx=actorStates[slot][10]-actorStates[slot][8];	//Difference
						dy=actorStates[slot][11]-actorStates[slot][9];

						if(dy<0)			//If destination is above us
							if(paths[0]==0)	//If we can move up
								open=-1;

						if(dy>0)			//If destination is below us				
							if(paths[0]==2)	//If we can move down
								open=-1;	
						
						if(dx<0)	//If to the left
							if(paths[0]==1)		//Left
								open=-1;
						
						if(dx>0)	//If to the right
							if(paths[0]==3)		//Right
								open=-1;
					}

					// Dead end, so turn back via paths[3].
					if(open==0)	//No options
						actorStates[slot][4]=paths[3];
					
					else if(open==1)
					{
						for(int p=0; p<3; p++)
						{
							if(pathIsOpen[p]!=0)
							{
								actorStates[slot][4]=paths[p];
								break;
							}
						}	
					}
					else if(open==2 || open==3)
					{
						int dirSec=1;
						dx=actorStates[slot][10]-actorStates[slot][8];	//Difference
						dy=actorStates[slot][11]-actorStates[slot][9];

						// Ties go horizontal first; dx=3, dy=-3 gives dirSec=0.
						if(absValue(dx)<absValue(dy))	//Go up or down
							dirSec=1;

						else						//Go left or right
							dirSec=0;
						
						
							// Two passes: the first only takes a direction that closes the
							// distance on the preferred axis. dirSec++ then switches axis, because
							// from 1 it becomes 2, which the vertical test rejects. The second
							// pass (p!=0) may also take a direction that does not close the
							// distance.
							for(int p=0; p<2; p++)
							{
								if(dirSec==1)	//Up or Down
								{
									if(dy<0 && canGo[0]!=0)			//If destination is above us and we can move up
										choice=0;
									else if(dy>0 && canGo[2]!=0)		//If destination is below us and we can move down
										choice=2;
									else if(p!=0)
									{
										if(canGo[0]!=0 && canGo[2]!=0)							//If both sides open
										{
											// With both up and down open, this probes the two
											// diagonal tiles one column toward the destination and
											// prefers the side with a way onward. When dx is 0,
											// turnDir stays +1.
											int turnDir=1, surfaceType=0, idl=1;
											
											if(dx<0)
												turnDir=-1;

											if(isSolid(actorStates[slot][8]+turnDir, actorStates[slot][9]-idl, actorStates[slot][0])==1)
												surfaceType|=1;		//Upper Side Open
											if(isSolid(actorStates[slot][8]+turnDir, actorStates[slot][9]+idl, actorStates[slot][0])==1)
												surfaceType|=4;		//Lower Side Open
											
											if(surfaceType==5)				//Both Open, Pick Either
											{
												choice=0;
												
												if(painter.next(2)==0)
													choice=2;
											}
											else if(surfaceType==1)
												choice=0;
											else if(surfaceType==4)
												choice=2;
										}
										else if(canGo[0]!=0)
											choice=0;
										else if(canGo[2]!=0)
											choice=2;
									}
								}
								else			//Left or Right
								{
									if(dx<0 && canGo[1]!=0)			//If destination is left of us and we can move left
										choice=1;
									else if(dx>0 && canGo[3]!=0)		//If destination is right of us and we can move right
										choice=3;
									else if(p!=0)
									{
										if(canGo[1]!=0 && canGo[3]!=0)							//If both sides open
										{
											int turnDir=1, surfaceType=0, idl=1;
											
											if(dy<0)
												turnDir=-1;

											if(isSolid(actorStates[slot][8]-idl, actorStates[slot][9]+turnDir, actorStates[slot][0])==1)
												surfaceType|=2;		//Left Side Open
											if(isSolid(actorStates[slot][8]+idl, actorStates[slot][9]+turnDir, actorStates[slot][0])==1)
												surfaceType|=8;		//Right Side Open
											
											if(surfaceType==10)				//Both Open, Pick Either
											{
												choice=1;
												
												if(painter.next(2)==0)
													choice=3;
											}
											else if(surfaceType==2)
												choice=1;
											else if(surfaceType==8)
												choice=3;
										}
										else if(canGo[1]!=0)
											choice=1;
										else if(canGo[3]!=0)
											choice=3;
									}
								}
								//Increment for next run
								dirSec++;
								
								//If we've found a path, end
								if(choice!=-1)
									break;
							}

						//If No Singular Best Direction Found, Just Pick At Random
						if(choice==-1)
						{
							choice=painter.next(open);
							for(int p=0; p<open; p++)
							{
								if(canGo[p]!=0)
								{
									choice--;
									if(choice<=0)
									{
										choice=canGo[p];
										break;
									}
								}
							}
						}
						
						//Assign Choice
						actorStates[slot][4]=choice;
					}
					
					//Step
					actorStates[slot][12]=OFFSETS [actorStates[slot][4]];
					actorStates[slot][13]=dirDY [actorStates[slot][4]];

					//Reset Movement Counter
					actorStates[slot][15]=0;

					//Moving
					actorStates[slot][1]=15;
				}
				
				//Turning Animations Doubling
				int animStart=0;
				// Moving characters use frames 4..7 and standing ones use 0..3.
				if(actorStates[slot][0]==1 && actorStates[slot][1]==15)
					animStart=4;
				
				//Set Animation Frame
				aSetSlotAngle (actorStates[slot][16], animStart + indexSeq [actorStates[slot][4]]);
				
				//Save Old Dir
				actorStates[slot][5]=actorStates[slot][4];
				
				//Set render position to correspond to start keyframe
				int x=tileToScreenX(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				int y=tileToScreenY(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				aSetSlotPosition(actorStates[slot][16], x, y);
			}

			//Check if Slot is Traveling
			if(actorStates[slot][1]==15)
			{
				//Move Based on Key Val
				actorStates[slot][15]+=5;

				//Reached Next Tile
				if(actorStates[slot][15]>=tileWidth)
				{
					//Reset
					actorStates[slot][15]=0;
					
					//Update Sprite Data to New Tile
					actorStates[slot][8]+=actorStates[slot][12];
					actorStates[slot][9]+=actorStates[slot][13];
					
					//Stop Moving
					actorStates[slot][1]=14;
				}
				
				//Set render position to correspond to current keyframe
				int x=tileToScreenX(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				int y=tileToScreenY(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				aSetSlotPosition(actorStates[slot][16], x, y);
			}
		}
	}
	
	public void updateEnemy(int slot)
	{
		boolean busy=false;
		int type=actorStates[slot][1];
		
		//Idle
		if(type==1)
		{
			int index=findIndex(attackValues, 0, enemyCount, -1, painter.next(enemyCount));			
			if(index!=-1)
			{
				//Steal Player
				int temp=-1;
				// Picks the matching bomb slot with the lowest [18]. A slot whose [2] is already 2
				// is skipped because another enemy has claimed it.
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==1 && actorStates[j][2]!=2)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{
					actorStates[slot][17]=temp;
					
					actorStates[slot][10]=keyX;
					actorStates[slot][11]=keyY;
					actorStates[slot][6]=2;
					actorStates[slot][1]=14;
					actorStates[slot][2]=25;
					
					attackValues[index]=temp;
					actorStates[temp][7]=index;
					// Marks the bomb as claimed so the scans of other enemies pass over it.
					actorStates[temp][2]=2;
					busy=true;
				}
			}
			
			//Steal Archer
			if(busy==false)
			{
				int temp=-1;
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==11 && actorStates[j][2]!=13)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{

					actorStates[slot][17]=temp;
					
					actorStates[slot][10]=altX;
					actorStates[slot][11]=altY;
					actorStates[slot][6]=2;
					actorStates[slot][1]=14;
					actorStates[slot][2]=24;
					
					// Claim marker, the same way as for the player steal.
					actorStates[temp][2]=13;
					
					busy=true;
				}
			}
			
			//Escort Archer
			if(busy==false && queueHead>0)
			{
				actorStates[slot][7]=extraValues[0];
				actorStates[slot][17]=attackValues[actorStates[slot][7]];
				
				actorStates[slot][10]=homeX;
				actorStates[slot][11]=homeY;
				actorStates[slot][6]=0;
				actorStates[slot][1]=14;
				actorStates[slot][2]=16;

				// Drops the head of extraValues by shifting every later entry down one place.
				// queueHead counts the entries still waiting.
				for(int j=0;j<enemyCount-1;j++)
					extraValues[j]=extraValues[j+1];

				queueHead--;
				busy=true;
			}
			
			//Dispatch Bomb
			if(busy==false && bombsLeft>0 && cardStats[actorStates[slot][23]][11]>0)
			{
				cardStats[actorStates[slot][23]][11]--;
				bombsLeft--;

				actorStates[slot][7]=0;
				
				actorStates[slot][10]=bombX;
				actorStates[slot][11]=bombY;
				actorStates[slot][2]=21;
				
				counters2[2]=0;
				actorStates[slot][1]=14;
				actorStates[slot][15]=0;
				
				busy=true;
			}
			
			//Steal Bomb
			if(busy==false)
			{
				int temp=-1;
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==10 && actorStates[j][2]!=7)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{
					actorStates[slot][17]=temp;

					int bomb=actorStates[temp][7];
					expValues[bomb]++;
					
					actorStates[slot][7]=bomb;
					
					actorStates[slot][10]=actorX[bomb]+ OFFSETS [directions[bomb]];
					actorStates[slot][11]=actorY[bomb]+ dirDY [directions[bomb]];
					actorStates[slot][6]=(directions[bomb]+2)%4;
					actorStates[slot][1]=14;
					actorStates[slot][2]=10;
					
					// Claim marker for this bomb.
					actorStates[temp][2]=7;
					
					busy=true;
				}
			}	
			
			//Roam
			if(busy==false)
			{
				actorStates[slot][15]++;

				// Roams only after more than 20 consecutive idle ticks. Any busy tick resets the
				// counter at the else below.
				if(actorStates[slot][15]>20)
				{
					int target=painter.next(colCount);
					
					// colFrames acts as a reservation flag, so two enemies never roam to the same
					// spot. Roaming releases it.
					if(colFrames[target]==0)
					{
						colFrames[target]=1;
						
						actorStates[slot][26]=target;
					
						actorStates[slot][10]=colWidths[target];
						actorStates[slot][11]=colHeights[target];
						actorStates[slot][6]=colFlags[target];
						actorStates[slot][2]=20;
						actorStates[slot][1]=14;
						
						actorStates[slot][15]=0;
					}
				}
			}
			else
				actorStates[slot][15]=0;
		}

		//Roaming
		if(type==20)
		{
			actorStates[slot][15]++;
			
			if(actorStates[slot][15]>20)
			{
				int target=actorStates[slot][26];
				
				// Releases the reservation taken when roaming began.
				colFrames[target]=0;
				
				actorStates[slot][1]=1;
				actorStates[slot][26]=-1;
			}
		}

		//Stealing Player
		else if(type==24)
		{
			actorStates[slot][1]=14;
			
			actorStates[slot][10]=exitX;
			actorStates[slot][11]=exitY;
			actorStates[slot][2]=25;
			
			actorStates[slot][6]=1;
		}
		else if(type==25)
		{
			aSetSlotAngle(actorStates[slot][16], 8+ indexSeq [actorStates[slot][4]]);
			
			// Pauses 20 ticks in state 26 before heading to exitX/exitY.
			actorStates[slot][15]=20;
			actorStates[slot][1]=26;
		}
		else if(type==26)
		{
			(actorStates[slot][15])--;
				
			if(actorStates[slot][15]<=0)
			{
				actorStates[slot][15]=0;
				actorStates[slot][1]=14;
				actorStates[slot][2]=11;
			}
		}
		else if(type==11)
		{
			int target=actorStates[slot][17];
			
			// [2]==2 means the player steal claimed this target, so it is carried along. Otherwise
			// the target is released into state 3 with arrival state 13.
			if(actorStates[target][2]==2)
			{
				actorStates[slot][1]=2;	

				actorStates[slot][7]=actorStates[target][7];
									
				actorStates[target][1]=2;
			}
			else
			{

				actorStates[slot][1]=1;	

				actorStates[target][1]=3;	
				actorStates[target][2]=13;
			}
			
			actorStates[slot][4]=0;
		}
		
		//Travelling
		else if(type==2)
		{
			int enemyBeingStolen=actorStates[slot][7];
			
			actorStates[slot][10]=actorX[enemyBeingStolen]+ OFFSETS [directions[enemyBeingStolen]];
			actorStates[slot][11]=actorY[enemyBeingStolen]+ dirDY [directions[enemyBeingStolen]];
			actorStates[slot][6]=(directions[enemyBeingStolen]+2)%4;
			actorStates[slot][2]=1;
			actorStates[slot][1]=14;
			
			actorStates[slot][1]=1;

		}
		
		else if(type==12)
		{
			int target=actorStates[slot][17];
			int index=actorStates[target][7];
			actorStates[target][1]=8;
			actorStates[target][15]=0;
			
			int column=costValues[index];
			int side=0;
			if(facings[index]==0 || facings[index]==2)
				side=1;
			
			// colXs counts occupants of the column. Only the first one sets the column frame, and
			// state 9 clears it when the count drops to zero.
			if(colXs[column]==0)
			{
				if(painter.next(2)==0)
					aSetSlotAngle(colYs[column], 1+side);
				else
					aSetSlotAngle(colYs[column], 3+side);
			}
			colXs[column]++;
			
			actorStates[slot][1]=18;
		}
		
		else if(type==10)
		{
			int target=actorStates[slot][17];
			
			actorStates[target][1]=7;
			actorStates[slot][1]=18;
			
			queue[queueCount]=actorStates[target][7];
			queueCount++;
		}
		else if(type==16)
		{
			int target=actorStates[slot][17];
			int index=actorStates[target][7];

			actorStates[slot][7]=index;
		
			expValues[index]++;
					
			actorStates[slot][10]=actorX[index]+ OFFSETS [directions[index]];
			actorStates[slot][11]=actorY[index]+ dirDY [directions[index]];
			actorStates[slot][6]=(directions[index]+2)%4;
			actorStates[slot][1]=14;
			actorStates[slot][2]=12;
		}
		
		else if(type==18)
		{
			aSetSlotAngle(actorStates[slot][16], 8+ indexSeq [actorStates[slot][4]]);
			actorStates[slot][1]=19;
			actorStates[slot][15]=20;
		}
		else if(type==19)
		{
			(actorStates[slot][15])--;
				
			if(actorStates[slot][15]<=0)
			{
				aSetSlotAngle(actorStates[slot][16], 8+ indexSeq [actorStates[slot][4]]);
				
				actorStates[slot][1]=1;
				
				int index=actorStates[slot][7];
				actorStates[slot][7]=-1;
					
				expValues[index]--;

				//Create A Star
				for(int j=0;j<20;j++)
					if(effects2[j][0]==-1)
					{
						effects2[j][0]=1;
						effects2[j][6]=0;
						effects2[j][2]=aGetSlotState(defenseValues[index])-20;
						effects2[j][3]=aGetSlotLevel(defenseValues[index])-40;
						effects2[j][1]=0;
						
						int select=painter.next(100);
						// The last k whose threshold in coords is at or below the roll decides the
						// star frame.
						for(int k=0;k<3;k++)
							if(coords[257+cardStats[actorStates[slot][23]][10]*3+k]<=select)
								effects2[j][1]=k;
						
						effects2[j][5]=allocFromTable(7);
						aSetSlotPosition(effects2[j][5], effects2[j][2], effects2[j][3]); 
						aSetSlotAngle(effects2[j][5], effects2[j][1]); 
						aSetSlotValue(effects2[j][5], 2);			
						
						break;
					}
			}
		}
		else if(type==21)
		{
			actorStates[slot][1]=22;
			actorStates[slot][15]=19;
			actorStates[slot][22]=allocFromTable(11);
			aSetSlotPosition(actorStates[slot][22], tileToScreenX(actorStates[slot][8], 0, actorStates[slot][9], 0), tileToScreenY(actorStates[slot][8], 0, actorStates[slot][9], 0)-2);
		
			int val=0, prev=12;
			aSetSlotAngle(actorStates[slot][16], val);
			aSetSlotAngle(actorStates[slot][16], prev);
		}
		else if(type==22)
		{
			actorStates[slot][15]--;
			
			if(actorStates[slot][15]<=0)
			{
				counters2[2]++;
				
				// Repeats the 21/22 cycle until counters2[2] reaches half of cardStats[..][12],
				// with integer division. A value of 7 allows 3 cycles.
				if(counters2[2]<cardStats[actorStates[slot][23]][12]/2)
				{
					actorStates[slot][1]=21;
					
					//Dispose of Bomb
					freeSlot(actorStates[slot][22]);
					actorStates[slot][22]=-1;	//Dispose of bomb counter index
				}
				else
				{
					actorStates[slot][15]=5;
					actorStates[slot][1]=23;
					
					levelWidth=4;
					counters2[1]=0;
					currentLevel=actorStates[slot][23];
					// For level 2 and value 4 this is 293+2*18+4*3 = 341.
					flashTile=293+currentLevel*3*6+cardStats[currentLevel][12]*3;
					painter.reset(0,0);
				}
			}
		}
		else if(type==23)
		{
				actorStates[slot][15]--;
			
				if(actorStates[slot][15]<=0)
				{
					actorStates[slot][15]=0;
					actorStates[slot][1]=1;
					
					//Dispose of bomb counter index
					freeSlot(actorStates[slot][22]);
					actorStates[slot][22]=-1;	
					
					int prev=0;
					actorStates[slot][4]=2;
					aSetSlotAngle(actorStates[slot][16], prev+ indexSeq [actorStates[slot][4]]);
				}
					
					
				// Runs on every tick spent in state 23, not only when the countdown ends.
				loadScene(4);
				pauseTicks=100;
		}		
			
	}
	
	public void updateBomber(int slot)
	{
		int type=actorStates[slot][1];

		if(type==17)
		{
			// selectActive lets only one bomber show the select icon at a time. State 2 clears it.
			if(selectActive==0)
			{
				selectActive=1;
				
				//Random Bomb Select
				actorStates[slot][24]=painter.next(5);
				actorStates[slot][1]=1;
				
				selectIcon=allocFromTable(6);
				 
				aSetSlotAngle(selectIcon, 1+actorStates[slot][24]); 
				aSetSlotPosition(selectIcon, 60, 78+131);
				aSetSlotMode(selectIcon, 2);
			}
		}
		
		else if(type==2)
		{
			int chr=actorStates[slot][7];
			
			actorStates[slot][15]=0;
			actorStates[slot][1]=4;
			
			// The frame encodes selection and facing: 4+sel*4+facing, so sel 2 facing 3 gives 15.
			aSetSlotAngle(defenseValues[chr], 4+actorStates[slot][24]*4+ facings [chr]);
			
			//Dispose of bomb icon
			freeSlot(selectIcon);
			
			selectActive=0;
		}
		
		else if(type==4)
			actorStates[slot][1]=5;
		//Wait for animation
		else if(type==5)
		{
			actorStates[slot][15]++;
		
			if(actorStates[slot][15]>=10)
			{
				actorStates[slot][1]=6;
				// [19] is read in state 8 and [20] in state 6. Both are 60 plus painter.next(30).
				actorStates[slot][19]=60+painter.next(30);
				actorStates[slot][20]=60+painter.next(30);
			}
		}
		
		//Wait for timer
		else if(type==6)
		{
			actorStates[slot][15]++;
			// [15] is not reset on entering state 6, so this wait includes the 10 ticks already
			// counted in state 5.
			if(actorStates[slot][15]>= actorStates[slot][20])
			{
				actorStates[slot][1]=10;
				actorStates[slot][2]=10;
			}
		}
		else if(type==8)
		{
			actorStates[slot][15]++;
			
			// The counter here starts from 0, set by the enemy that moved this bomb into state 8.
			if(actorStates[slot][15]>= actorStates[slot][19])
			{
				actorStates[slot][1]=9;
				actorStates[slot][15]=0;
			}
		}
		
		//Activate
		else if(type==9)
		{
			actorStates[slot][15]++;
			
			// fadeStep lets only one bomb activate at a time. State 13 sets it back to 0.
			if(actorStates[slot][15]>=10 && fadeStep==0)
			{
				actorStates[slot][1]=11;
				fadeStep=1;

				bombIcon=allocFromTable(6);	//Bomb icon
				
				aSetSlotAngle(bombIcon, 6+actorStates[slot][24]); 
				aSetSlotPosition(bombIcon, 114, 66+131);		
				aSetSlotMode(bombIcon, 2); 
				
				int enemy=actorStates[slot][7];
				aSetSlotAngle(defenseValues[enemy], 0+ facings [enemy]);
				
				int pylon=costValues[enemy];
				
				colXs[pylon]--;
				// Clamps at zero and restores the base column frame once no occupant is left.
				if(colXs[pylon]<=0)
				{
					colXs[pylon]=0;
					aSetSlotAngle(colYs[pylon], 0);
				}
			}
		}

		else if(type==3)
		{
			int enemy=actorStates[slot][7];
			
			attackValues[enemy]=-1;

			//Dispose of Bomb Icon
			freeSlot(bombIcon);
			
			actorStates[slot][1]=13;
		}
		else if(type==13)
		{
			// Adds the award in counters2[26] to the total before the slot is removed.
			counters2[25]+= counters2[26];
			
			removeSprite(slot);
			fadeStep=0;
		}
	}
}
