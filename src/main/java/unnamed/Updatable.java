package unnamed;

/**
 * Constants shared by the updating classes.
 */
public interface Updatable {

    /**
     * Soft-key labels. GameScreen.setSoftKeys(left, right) picks two of them and GameScreen.showSoftKeys
     * shows them a frame later as the left and right soft-key labels. Index 0 shows no label.
     * BattleScene.drawStatusBar tells the labels apart by their text, so they are all different.
     */
    String[] softKeyLabels = {
        "",         // 0: no label
        "選單",     // 1: menu (no caller uses it)
        "返回",     // 2: left, back to the screen before
        "設定",     // 3: right on the café menu, opens the options
        "網站",     // 4: left on the title menu, opens the game's web page
        "略過",     // 5: left during scripts, the credits and the business day, skips ahead
        "結束",     // 6: right on the title menu and the error screen, quits
        "下一頁",   // 7: next page (no caller uses it)
        "確定",     // 8: left on the team screen, accepts the team
        "全部清除"  // 9: right on the team screen, empties the team
    };
}
