package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends GameCore implements Updatable, Drawable{
public static final int[] STATE_TABLE={1,1,2,4,3,5,0,6,5,0,6,0,0,0};
public int idleCounter;
public int cursorX;
public int phase;
public int selectedIndex;
public int[] activeSlots=new int[5];
public int activeCount;
public int lastKey;


    
   public static final String[] MENU_LABELS={"end",".","wait"};
    
    
    
    public static final int[] OFFSETS={0,-1,0,1};
    public KeyState painter=new KeyState();
    public int nextState;
    private RecordBackedBuffer board;
    public int timer2;
    public int[] pixelBuffer=new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
       
    
private int[] menuState=new int[66];
private int[][] cardStats=new int[5][32];
private int[][] rivalScores=new int[5][32];
private int[] playerStats=new int[64];
private int[] owned=new int[136];
    
    public AnimationPlayer[] actors=new AnimationPlayer[64];
    public int[] actorIds=new int[64];

    public int cash;
    public int choice;
    public int phase2;
    public int events;
    public int moveDir;
    public int cursorX2;
    public int eventFlag;
    public int hitY;
    public int hungerLevel;
    public int endIndex;
    
    public String[] labels=CafeTextTable.texts;
    public short[] coords=new short[541];

    public short[] tileData=new short[4893];
    public int busy;
    
    public void drawUnits(Graphics g, int key){
     int n=0;
    // sort key: depth fields in the high bits, actor index in the low byte
    for(int i=0;i<64;i++){
        // Every entry starts as the 0x7FFFFFFF sentinel, which sorts last. Live keys are packed at
        // n, which is never above i, so later passes never overwrite them.
        actorIds[i]=0x7FFFFFFF;
        if(actors[i].baseX!=0){
         // Sort key packs rotation above bit 20, posY in bits 8 to 19 and the actor index in the
         // low byte. For example, rotation 1, posY 100 and index 5 give 0x100000|0x6400|5 =
         // 1074181. posY must stay within 0..4095 or it spills into the rotation bits.
         actorIds[n]=actors[i].rotation<<20|actors[i].posY<<8|i;
          n++;   
        }
    }
    for(int i=0;i<n-1;i++){
    for(int j=i+1;j<n;j++){
        if(actorIds[i]>actorIds[j]){
        int s=actorIds[i];
        actorIds[i]=actorIds[j];
        actorIds[j]=s;
        }    
    }    
    }
        
    for(int i=0;i<n;i++){
    // The sentinel marks the end of the live entries.
    if(actorIds[i]==0x7FFFFFFF){break;}   
         int index=actorIds[i]&0xFF;
        actors[index].paint(g, painter,key);
};
    }
    public void a(Graphics g, Image image,int key){
int n=0;
for(int i=0;i<64;i++){
    actorIds[i]=0x7FFFFFFF;
    if(actors[i].baseX!=0){
     actorIds[n]=actors[i].posY<<16|i;
    n++;
    }
}
for(int i=0;i<n-1;i++){
for(int j=i+1;j<n;j++){
    if(actorIds[i]>actorIds[j]){
        int s=actorIds[i];
        actorIds[i]=actorIds[j];
        actorIds[j]=s;
    }
}
}
for(int i=0;i<n;i++){
if(actorIds[i]==0x7FFFFFFF){
break;
}
int index=actorIds[i]&0xFF;
// Only actors with opacity 2 get the image drawn at their position.
if(actors[index].opacity==2){
painter.drawImage(g, image, actors[index].posX, actors[index].posY,3,key);
}
}
    }
    
 public void setMode(int mode){
        
        // menuState[60] is the mode, [61] the stage, [62] the selected slot and [63] the confirm
        // choice.
        menuState[60]=mode;
        menuState[61]=0;
        menuState[62]=0;
        menuState[63]=0;
    }
public void updateMenu2(){
// Stage is read once, so a stage change made below is not handled until the next call.
int stage=menuState[61];
if(stage==0){
if(painter.keyCode==12){
    // Adding 2 modulo 3 moves back one of the three slots without going negative.
    menuState[62]=menuState[62]+2;
    menuState[62]=menuState[62]%3;
}
if(painter.keyCode==15){
    menuState[62]=menuState[62]+1;
    menuState[62]=menuState[62]%3;
}
if(painter.keyCode==16){
// Loading (mode 1) needs a slot whose value is not -1; saving (mode 0) accepts any slot.
if(menuState[60]==1&&getSlotValue(menuState[62])!=-1||menuState[60]==0){
// Confirmation starts on option 1, and the action runs only when option 0 is chosen.
menuState[63]=1;
menuState[61]=1;
}
}
}
if(stage==1){
if(painter.keyCode!=13){
if(painter.keyCode==14){
    menuState[63]=menuState[63]+1;
    menuState[63]=menuState[63]%2;
}
}else{
menuState[63]=menuState[63]+1;
menuState[63]=menuState[63]%2;
}
if(painter.keyCode==16){
 if(menuState[63]==0){
if(menuState[60]==0){
saveSlot(menuState[62]);
saveState(1);
menuState[61]=2;
}else{
loadSlot(menuState[62]);
painter.configure(0, 0);
drawBackdrop(0, 1, 10, 0xE00);
}
}else{
menuState[61]=0;
}
}
if(painter.keyCode==17){
    // Clears the key so nothing else handles the cancel in this frame.
    painter.keyCode=-1;
menuState[61]=0;
}
}
if(stage==2){
if(painter.keyCode!=16){
    if(painter.keyCode==15){
    menuState[61]=0;   
}
}else{
menuState[61]=0;
}
if(painter.keyCode==17){
painter.keyCode=-1;
    menuState[61]=0;
}
}
} 
public void drawMenu(Graphics g){
// The offscreen backdrop is rebuilt only when bufferState is set, then cached.
if(bufferState!=0){
drawAllFrames(screenGraphics, 0);
drawHeading(screenGraphics, labels[145+menuState[60]], 1, 0);
drawPanel(screenGraphics, 5, -1, 0);
bufferState=0;
}
painter.drawImage(g, backgroundImage, 0, 0, 20, 1);
int spacing=painter.fontHeight+2;
int count=3;
int lx=120;
// Centres the three rows on y=96. With fontHeight 14 the spacing is 16, so the rows sit at 80, 96
// and 112.
int ly=96-spacing*(count-1)/2;
int px=60;
for(int i=0;i<3;i++){
    KeyState painter2=painter;
    painter2.setColor(g,0);
    if(i==menuState[62]){
        KeyState painter3=painter;
        painter3.setColor(g,0xFF0000);
drawFrame(g, px-10, ly, 2, 6, 1);
KeyState painter4=painter;
painter4.setColor(g, 0x0000FF);
    }
    int w=getSlotValue(i);
    if(w!=-1){
    painter.drawString(g, formatDate(w), lx, ly, 3, 1);
    }else{
    painter.drawString(g, "-----------", lx, ly, 3, 1);
    }
    ly=ly+spacing;
}
if(menuState[61]==0){
    KeyState painter4=painter;
    painter4.setColor(g,0xFFFFFF);
drawTitle(g, labels[155+menuState[60]], 0);
}else if(menuState[61]==1){
KeyState painter4=painter;
    painter4.setColor(g,0xFFFFFF);
drawOptions(g, labels[157], menuState[63], 1);
}else if(menuState[61]==2){
KeyState painter4=painter;
    painter4.setColor(g,0xFFFFFF);
drawTitle(g, labels[160], 0);
drawSideIcon(g, true, 1);
}

}
  public void begin(){
   if(!createBuffer()){
    setState2(1);
   }else{
    nextState=256;
   } 
}
public void setState2(int state){
this.timer2=state;    
nextState=0x6E00;
painter.configure(0, 6);
}
public void refresh2(){
int key=painter.keyCode;
}
public void drawInitError(Graphics g){
KeyState keys=painter;
keys.setColor(g,0);
painter.fillRect(g,0, 0, 240, 240, 20, 1);
keys=painter;
keys.setColor(g,0xFFFFFF);
if(timer2==1){
painter.drawString(g,"初始化失败！",120,120,3,1);
}
}
public void initTables2(){
for(int i=0;i<64;i++){
playerStats[i]=0;
}
playerStats[0]=30;
playerStats[1]=5;
playerStats[2]=0; //week counter
    playerStats[3]=9;
    playerStats[4]=playerStats[3];
    playerStats[7]=0; //weekly income
    playerStats[8]=0; //total income
    playerStats[10]=0;
    playerStats[9]=0;
    playerStats[11]=2;
    playerStats[12]=2;
    playerStats[13]=2;
    playerStats[14]=2;
    playerStats[15]=2;
    playerStats[16]=2;
    playerStats[17]=2;
    playerStats[18]=2;
    playerStats[20]=0;
    playerStats[21]=0;
    playerStats[22]=100;
    playerStats[23]=0;
    playerStats[24]=5;
    playerStats[25]=5;
    playerStats[26]=5;
    playerStats[27]=5;
    playerStats[28]=5;
    playerStats[29]=5;
    playerStats[30]=5;
    playerStats[31]=0;
    playerStats[32]=0;
    clearUnits();
    for(int i=0;i<5;i++){
        for (int j=0;j<32;j++){
            cardStats[i][j]=0;
        }  
    cardStats[i][0]=i;
    cardStats[i][1]=i;
    int k=5;
    int h=43+k*i;
    for(int j=0;j<k;j++){
    // Copies five values into [2..6]; [5] is then overwritten with 50.
    cardStats[i][2+j]=coords[h+j];    
    }
    cardStats[i][5]=50;
    cardStats[i][7]=0;//level
    cardStats[i][8]=0;//prev level
    cardStats[i][9]=0;
    cardStats[i][11]=0;
    cardStats[i][12]=1;
    cardStats[i][15]=0;
    cardStats[i][16]=0;
    cardStats[i][17]=i;
    cardStats[i][18]=0;
    }
    loadQueue();
}

public void computeStats(){
try{
int sum=0;
int order=0;
int odds=100,n;
order=coords[154];
n=painter.random(odds); 
for(int i=0;i<order;i++){
    // Keeps the last entry whose threshold is at or below n, so the threshold tables must be
    // ascending. The same rule applies at 351, 360, 422 and 612.
    if(n>=coords[155+i]){
        sum=coords[166+i];
    }    
}  
int br=0,mo;
for(int i=0; i<3; i++){
 
    mo=playerStats[24+i];
    br=coords[149+findLevel(mo)];
    sum=sum+coords[176+cardStats[mo][2]]*br/100;
}    
// Adds the hiresum stored in playerStats[32] by the previous call. The new hiresum is written only
// at line 384, so each week pays the one computed the week before.
sum=sum+playerStats[32];
playerStats[31]=sum; 
int skill=0;
for(int i=0;i<3;i++){
    mo=playerStats[24+i];
    skill=skill+cardStats[mo][3];
}
skill=skill/3;
int bonus=coords[198+skill];
int mo2=0;
playerStats[52]=0;
for(int i=0; i<3; i++){
    mo=playerStats[24+i];
// Only the [4] term is divided by 3. Multiplying by 3 selects a block of three thresholds starting
// at coords[210].
skill=cardStats[mo][2]+cardStats[mo][3]+cardStats[mo][4]/3;
skill=skill*3;
n=painter.random(odds);
    for(int j=0; j<3; j++){
       if(n>=coords[210+skill+j]){
        cardStats[mo][10]=j;
       }  
    }  
cardStats[mo][11]=0;
if(cardStats[mo][10]==2){
   cardStats[mo][11]=1;
   n=painter.random(odds);
    for(int j=0; j<6; j++){
           if(n>=coords[243+j]){
            cardStats[mo][12]=j;
           }     
    }  
    playerStats[52]=playerStats[52]+coords[250+cardStats[mo][12]];
    mo2++;
}
}
playerStats[34]=mo2;
//count owned entries
int card=0;
for(int i=0;i<64;i++){
    if(owned[i]!=0){
        card++;
    }
}
// Income is (sum*bonus + 5000*owned)/10000. For example, sum 200, bonus 150 and 2 owned entries
// give (30000+10000)/10000 = 4.
playerStats[7]=((sum*bonus)+5000*card)/10000;
playerStats[8]=playerStats[8]+playerStats[7];
int hire=0, hiresum=0;
for(int i=0; i<3; i++){
    mo=playerStats[24+i];
    hire=coords[149+findLevel(mo)];
    hiresum=hiresum+coords[187+cardStats[mo][4]]*hire/100;
}
playerStats[32]=hiresum;
    int nn,waiter=0;
nn=playerStats[49]*5; 
    playerStats[51]=0;
    for(int i=0; i<3; i++){
    mo=playerStats[24+i];
    waiter=coords[337+nn+mo];
    playerStats[51]=playerStats[51]+waiter;    
    }
    playerStats[51]=playerStats[51]+3;
    playerStats[50]=coords[512+playerStats[51]];
}catch(Exception e){
    
}

}
public void advanceWeek(){
    playerStats[7]=0;
    playerStats[2]=playerStats[2]+1;
}
public void updateUnits(){
for (int i=0;i<5;i++){
    cardStats[i][23]=0;
    if(cardStats[i][10]==0){
        cardStats[i][23]=cardStats[i][23]+1;
    }
    if(cardStats[i][10]==1){
        cardStats[i][23]=cardStats[i][23]+2;
    }
    if(cardStats[i][10]==2){
        cardStats[i][23]=cardStats[i][23]+4;
    }
    // No gain while [18] is non-zero or [17] is 3 or more.
    if(cardStats[i][18]!=0||cardStats[i][17]>=3){
         cardStats[i][23]=0;
    }
  cardStats[i][9]=cardStats[i][9]+cardStats[i][23];
cardStats[i][8]=cardStats[i][7];
for(int j=0;j<30;j++){
    if(cardStats[i][9]>=coords[68+j]){
        cardStats[i][7]=j;
    }
}
int level=cardStats[i][7]+1;
// Remaining points to the next level, read from the threshold at coords[68+level].
cardStats[i][24]=coords[68+level]-cardStats[i][9];
if(cardStats[i][8]!=cardStats[i][7]){
 int limit=0;
// Counts the stats in [2..4] still below 10. If all three are at 10, none is raised.
for(int j=0;j<3;j++){
    if(cardStats[i][2+j]>=10){
    }else{
    limit=limit+1;
    }
}
cardStats[i][14]=0;
if(limit!=0){
// Picks the select-th eligible stat, and [14] records which one was raised.
int select=painter.random(limit);
for(int j=0;j<3;j++){
    if(cardStats[i][2+j]>=10){
    }else{
select=select-1;
if(select<0){
cardStats[i][14]=j;
break;
}
}
}
cardStats[i][2+cardStats[i][14]]=cardStats[i][2+cardStats[i][14]]+1;
}else{
 cardStats[i][8]=cardStats[i][7];
     }
}
}
}

public void clearUnits(){
for(int i=0;i<5;i++){
    cardStats[i][0]=-1;
}
}
public void planSlots(int state){
int[] array=new int[3]; 
try{
menuState[1]=0;   
for(int i=0;i<5;i++){
    rivalScores[i][0]=painter.random(5);     
    rivalScores[i][1]=0; 
    pickSlot();

    int count=coords[133+state]; 
    for(int j=0;j<3;j++){
        rivalScores[i][2+j]=0;
        array[j]=j;
    }
    int range=3;
    for(int j=0;j<count;j++){ 
        int n=painter.random(range);        
        rivalScores[i][2+array[n]]=rivalScores[i][2+array[n]]+1;
        if(rivalScores[i][2+array[n]]>10){
            range=range-1;
            for(int k=n;k<1;k++){
                array[k]=k+1;
            }
        }        
    }
    rivalScores[i][15]=0;
    rivalScores[i][16]=0;
    // Counts the rivals filled so far, and pickSlot checks only those.
    menuState[1]=menuState[1]+1;
} 
}catch(Exception e){
    
}
}
public int pickSlot(){
int range=9;
int[] array=new int[range];
int select=painter.random(range);
for(int i=0;i<range;i++){
    array[i]=0;
    for(int j=0;j<5;j++){ 
        if(cardStats[j][0]!=-1){
            if(cardStats[j][1]==i){
                array[i]=1;
                break;
            }
        }
    }
    for(int k=0;k<menuState[1];k++){
        if(rivalScores[k][1]==i){
            array[i]=1;
            break;
        }
    }
}
int result=range;
int count=0;
// When select is 0 the loop does not run and range (9) is returned. When select is above zero, at
// least one index must be free or the loop never ends.
while(count<select){
  result=result+1;
 if(result>=range){result=0;}
 if(array[result]==0){
    count=count+1;
 }
}
return result;

}
public int findIndex(int[] array,int beg,int len,int value,int n){
int result=-1;
    for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        result=i;
        break;
    }
}
if(result==-1){return result;}
int count=0;
// If value occurs fewer than n times, the scan restarts and keeps counting. With two matches and
// n=3, the result is the first match again. n below 1 returns the first match.
while(count<n){
for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        count=count+1;
        result=i;
        if(count>=n){break;}
    }
}
} 
return result-beg;
}
public int findByteIndex(byte[] array,int beg,int len,byte value,int n){
int result=-1;
    for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        result=i;
        break;
    }
}
if(result==-1){return result;}
int count=0;
while(count<n){
for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        count=count+1;
        result=i;
        if(count>=n){break;}
    }
}
} 
return result-beg;
}
/**
 * A year is 48 weeks, made of 12 months of 4 weeks each.
 */
public int getYear(int week){return week/48;}
public int getMonth(int week){return (week%48)/4;}
public int getWeekInMonth(int week){return week%4;}
public boolean isHarvestWeek(){
// True in the first week of month indexes 1, 3, 5, 7, 9 and 11, where the week of the year modulo
// 8 is 4.
int ri=playerStats[2]%48;
if(ri==4){return true;}
if(ri==12){return true;}
if(ri==20){return true;}
if(ri==28){return true;}
if(ri==36){return true;}
if(ri==44){return true;}
return false;
}
public String currentDateText(){
return(formatDate(playerStats[2]));
}
public String formatDate(int week){
// -1 marks an empty slot.
if(week==-1){return "第—-年—-月—-週";}
int year=getYear(week);
int month=getMonth(week);
int weeks=getWeekInMonth(week);
String w=labels[0];
if(year+1<10){
w=w+"第 ";    
}
w=w+(year+1);
w=w+" 年";
if(month+1<10){
w=w+" ";    
}
w=w+(month+1);
w=w+"月";
if(weeks+1<10){
w=w+" ";    
}
w=w+(weeks+1);
w=w+"週";
return w;
}
public int findLevel(int mo){
int k=0;
for (int j=0;j<5;j++){
if(cardStats[mo][5]>=coords[143+j]){
k=j;    
}
}
return k;    
}
public int findTopIndex(){
int topIndex=0;
int topCount=-1,count=0;
for(int i=0;i<5;i++){
    if(cardStats[i][5]>=topCount){
        if(cardStats[i][5]==topCount){
        count=count+1;
        }else{
        topCount=cardStats[i][5];
        count=0;
        topIndex=i;
        }
    }    
}
if(count!=0){
int pick=painter.random(count);
for(int i=0;i<5;i++){
    if(cardStats[i][5]==topCount){
        pick=pick-1;
        if(pick<0){
        return i;    }
    }    
}
  return topIndex;
}else{
  return topIndex;    
}
}
public void startGame2(){
painter.setup(2);
    painter.configure(0, 0);
    nextState=0x1D00;
    cash=0;
    phase2=0;
    events=0;
    cursorX2=0;
    endIndex=playerStats[3]-1;
    hungerLevel=endIndex;
    if(endIndex<0){
        endIndex=playerStats[3]+1;
        hungerLevel=0;
    }
    if(playerStats[3]<9){
     // Only when random(100) returns more than 60 does the end index move to playerStats[3]+1.
     if(painter.random(100)>60){
        endIndex=playerStats[3]+1;
        hungerLevel=endIndex-1;
    } 
    }    
    eventFlag=0;
    loadScene(6);    
}
}
