/*
 * Runs one tile-based level: the constructor reads the map index, and initLevel then clears the
 * previous level and loads the scripts, tile map, Enemy2 objects and pickups for the current level
 * number. Each tick reads input, moves the player, objects and actors, checks collisions and
 * pickups, evaluates the level's scripts and finally scrolls the camera. paint draws everything in
 * world coordinates after shifting by the camera. Script lines are tested each frame by
 * evalCondition, and the command part of a line that fires is consumed by runMission, which then
 * bumps a per-line counter that later conditions can test. Most state is static, so the camera,
 * map and tile queries are shared without passing an instance.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static, so resetAll, enterRoom and the camera and tile helpers work without an
 * instance, but the constructor must have run first because it creates player and missionCounts.
 */
public final class LevelScreen {
    /**
     * Selects the script group, the layout and pickup cases, and the row of
     * MainCanvas.levelTileFlags and levelTileFrames. The 'R' command writes nextLevel and does not
     * change level itself.
     */
    public static byte level = 0;
    public static byte nextLevel = 0;
    /**
     * initMissionCounts sums this many groups from scripts, so it must not exceed scripts.length,
     * which is 8.
     */
    public static byte groupCount = 8;
    /**
     * When bounded is true, scrollCamera clamps cameraX to the range mapBound - 168 through
     * mapBound + 96 - viewWidth instead of to the map edges.
     */
    public static boolean bounded;
    public static int mapBound;
    public static boolean triggered = false;
    public static boolean onPlatform;
    /**
     * Holds Enemy instances added by addActor and emptied by clearLevel. Each loop over it reads
     * size() on every pass.
     */
    public static Vector actors = new Vector(10);
    public static Player player;
    /**
     * Built by buildObjects from one layout row per object. It stays null for a level number with
     * no layout case, and level 8 gives an empty array.
     */
    public Enemy2[] objects;
    /**
     * Used as the loop cursor by the actor update, collision and paint loops. After addActor it
     * points at the actor just added.
     */
    public Enemy currentActor;
    public short[][] layout;
    public static byte[] scores = new byte[]{0, 0, 0, 0};
    /**
     * 'K' script conditions compare against this value. Only setKey and releaseKey write it.
     */
    public int currentKey = 0;
    public int frameCount = 0;
    public static Vector pickups = new Vector(5);
    public String[] scriptLines;

    /**
     * Holds one group per level, and each line has the form condition@commands#. Counting the
     * lines in order across all groups gives each line's slot in missionCounts, which
     * getMissionIndex computes.
     */
    public String[][] scripts = new String[][]{{"C031073208@R01010e0#", "K2a&C003070408@S1cR0301070#"}, {"C00f061007@R0201050#"}, {"K2a&C018041905@S1cR0301070#", "E040&C018041905@C0001804#"}, {"C013071408@R06011e0#"}, {"C000080109@R060b1e0#", "E070&C00e080f09@S1aR0501080#"}, {"C000120113@R061d1e0#"}, {"K2a&C00b1e0c1f@S1cR0401080#", "E071&K2a&C01d1e1e1f@S1cR0501120#", "E071&K2a&C011151216@S1cR07010a0#", "E0c0&E071&C011151216@C0001114#", "E0d0&C00b1e0c1f@C0000b1e#"}, {"C0000a010b@R0611150#"}};
    /**
     * These form a round-robin cursor over scriptLines. runScripts starts each scan at scriptNext
     * and wraps it back to scriptStart after scriptEnd.
     */
    public short scriptStart = 0, scriptEnd = 0, scriptNext = 0;
    public int tickCount = 0;

    /**
     * The local index of the line that fired last. runMission turns it into a missionCounts slot
     * when that line's commands reach '#'.
     */
    public int scriptIndex;
    /**
     * Holds the commands still pending after the condition has been cut off. A null value means
     * nothing is pending, and runMission may use several calls to empty it.
     */
    public String missionBuffer;

    /**
     * Carries the running value between condition tokens. runMission sets it to false each time it
     * returns false.
     */
    public static boolean conditionResult;

    private boolean missionDone;
    /**
     * Holds one counter per script line across all groups. A line's counter goes up each time its
     * commands run through to '#', and 'E' conditions test it.
     */
    public static int[] missionCounts;
    public byte hintType;     // C 后第1个字符

    public int hintIndex;     // C 后第2,3个字符
    public int hintX;         // C 后第4,5个字符（像素坐标，由 Tile X 计算）
    public int hintY;         // C 后第6,7个字符（像素坐标，由 Tile Y 计算）
    public boolean messageShown = false;

    /**
     * The view is 128x128 px and tiles are 16x16, so the view spans 8 tiles each way.
     */
    public static int viewWidth = 128;
    public static int viewHeight = 128;
    public static byte tileWidth = 16;
    public static byte tileHeight = 16;
    /**
     * mapSize[0] is the map width and mapSize[1] is the height, both in tiles.
     */
    public static short[] mapSize = new short[2];
    public static int cameraX;
    public static int cameraY;
    public static short mapHeight;
    public static short mapWidth;
    /**
     * Holds a width and height byte pair per map, in file order, as read by readLevelIndex.
     */
    public static byte[] levelTable;
    /**
     * Stored column by column, with mapHeight entries per column. A value of -1 marks an empty
     * cell, and any other value is a tile id starting at 0.
     */
    public static byte[] tileMap;
    public static String[] levelTexts = new String[]{"地下一层", "货物集散室", "锅炉主控制室", "卢浮宫走廊", "蒙娜丽莎展厅", "岩间圣母展厅", "正中厅", "馆长图书室"};

    /**
     * The order matters. readLevelIndex must fill levelTable before any loadLevelMap call, and
     * initMissionCounts relies on the scripts field already being initialised, which happens
     * before the constructor body runs.
     */
    public LevelScreen() {
        readLevelIndex("/res/mapedit.map");
        player = new Player(this);
        initMissionCounts();
    }

    public final void releaseKey() {
        currentKey = 0;
        player.onStop();
    }

    /**
     * 'K' conditions compare against this value, for example "K2a" needs key 42. releaseKey
     * sets it back to 0, which disables those scripts until it is set again.
     */
    public final void setKey(int keyCode) {
        // Math.abs folds a code such as -42 into 42, so "K2a" matches either sign, while
        // Player.recordKey still gets the signed code.
        currentKey = Math.abs(keyCode);
        Player.recordKey(keyCode);
    }

    private void followPlayer() {
        // The camera moves at most 10 px per axis per frame toward the player, and within 10 px it
        // snaps onto the target.
        scrollCamera(player.posX, player.posY, player.facingLeft, 10);
    }

    /**
     * The order matters. Scripts run after movement and collisions, so 'C' conditions see this
     * frame's position. The camera moves last, so paint uses the final position.
     */
    public final void tick() {
        player.processInput();
        update();
        runScripts();
        followPlayer();
    }

    /**
     * Every body moves first, and runLogic then checks hits, so all collisions use positions from
     * the same frame.
     */
    public final void update() {
        player.update();
        updateObjects();
        updateActors();
        runLogic();
    }

    private void updateActors() {
        if (!actors.isEmpty()) {
            for (int i = 0; i < actors.size(); ++i) {
                this.currentActor = (Enemy) actors.elementAt(i);
                this.currentActor.tick();
            }
        }
    }

    private void updateObjects() {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                objects[i].update();
            }
        }
    }

    private void lateUpdateActors() {
        if (!actors.isEmpty()) {
            for (int i = 0; i < actors.size(); ++i) {
                this.currentActor = (Enemy) actors.elementAt(i);
                this.currentActor.checkCollisions();
            }
        }
    }

    private void lateUpdateObjects() {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                objects[i].checkPlayerHit();
            }
        }
    }

    /**
     * The attack launch is tried only while MainCanvas.currentState is 7. Stomp, object and actor
     * hits and then pickups follow in a fixed order.
     */
    private void runLogic() {
        if (MainCanvas.currentState == 7) {
            player.tryLaunchAttack();
        }
        player.checkStomp();
        lateUpdateObjects();
        lateUpdateActors();
        collectPickups();
    }

    public final void paint(Graphics g) {
        // From here on all drawing is in map coordinates. The layers go back to front: tiles,
        // placed sprites, objects, player, actors and then pickups.
        g.translate(-cameraX, -cameraY);
        paintMap(g);
        paintObjects();
        player.draw();
        paintActors();
        paintPickups(g);
    }

    /**
     * Resets the game-wide state for a new run. It dereferences player and missionCounts, so a
     * LevelScreen must have been constructed first.
     */
    public static void resetAll() {
        Enemy2.enabled = false;
        level = 0;
        player.dead = false;
        cameraX = 0;
        cameraY = 0;
        player.posX = 0;
        player.posY = 0;
        MainCanvas.loadProgress = 0;
        Graphics2.effectTimer = 0;
        Graphics2.effectX = 0;
        Graphics2.effectY = 0;
        Graphics2.effectData = null;
        Enemy.showBeam = true;
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }
        for (int i = 0; i < missionCounts.length; i++) {
            missionCounts[i] = 0;
        }
    }

    public final void paintObjects() {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                objects[i].render();
            }
        }
    }

    private void paintActors() {
        if (!actors.isEmpty()) {
            for (int i = 0; i < actors.size(); ++i) {
                this.currentActor = (Enemy) actors.elementAt(i);
                this.currentActor.render();
            }
        }
    }

    public final void paintMap(Graphics g) {
        if (tileMap != null) {
            paintTiles();
        }
        paintSprites();
    }

    private void paintSprites() {
        paintSpriteLayer();
    }

    /**
     * Clears the per-level state only. scriptEnd and the script group are set again by
     * loadScripts, and scores and missionCounts are kept across levels.
     */
    public final void clearLevel() {
        actors.removeAllElements();
        objects = null;
        pickups.removeAllElements();
        objects = null;
        this.currentActor = null;
        bounded = false;
        scriptLines = null;
        scriptIndex = 0;
        scriptStart = 0;
        scriptNext = 0;
        onPlatform = false;
        player.dead = false;
        Graphics2.effectTimer = 0;
        Graphics2.effectX = 0;
        Graphics2.effectY = 0;
        Graphics2.effectData = null;
        Graphics2.effectEnabled = true;
        Player.showHitboxes = false;
        MainCanvas.inputBuffer.delete(0, MainCanvas.inputBuffer.length());
    }

    /**
     * clearLevel must come first because it empties the actor and pickup vectors that
     * spawnStartActor and spawnPickups then fill. The tile map is loaded before the objects are
     * built.
     */
    public final void initLevel() {
        clearLevel();
        // This runs before loadLevelData, so the level 4 actor's y value uses cameraY as it stands
        // at that moment.
        spawnStartActor();
        loadScripts(level);
        loadLevelData(level);
        buildObjects();
        spawnPickups();
    }

    private void spawnStartActor() {
        switch (level) {
            case 4:
                addActor(new short[]{1, 4, 0, 0, 64, (short) (cameraY - 30), 0, 0});
                break;
        }
    }

    /**
     * Each layout row holds 7 shorts, which are passed unchanged to Enemy2.applyData. The first
     * value ranges over 3 to 9 across the levels.
     */
    private void buildObjects() {
        objects = null;
        layout = null;
        switch (level) {
            case 0:
                layout = new short[][]{{6, 140, 128, 1, 100, 1, 1}, {5, 300, 128, 1, 100, 1, 2}, {7, 460, 128, 1, 100, 1, 3}};
                break;
            case 1:
                layout = new short[][]{{3, 156, 208, 0, 0, 6, 1}, {6, 124, 240, 1, 100, 1, 1}};
                break;
            case 2:
                layout = new short[][]{{6, 76, 176, 1, 60, 1, 1}, {5, 108, 384, 1, 80, 1, 2}, {7, 332, 384, 1, 80, 1, 3}, {4, 364, 256, 1, 60, 1, 1}};
                break;
            case 3:
                layout = new short[][]{{5, 156, 128, 1, 80, 1, 2}};
                break;
            case 4:
                layout = new short[][]{{9, 224, 144, 0, 0, 5, 0}};
                break;
            case 5:
                layout = new short[][]{{5, 188, 144, 1, 80, 1, 2}, {5, 140, 304, 1, 80, 1, 3}};
                break;
            case 6:
                layout = new short[][]{{5, 172, 352, 1, 80, 1, 2}, {5, 380, 496, 1, 80, 1, 3}};
                break;
            case 7:
                layout = new short[][]{{8, 256, 176, 0, 100, 2, 1}};
                break;
            case 8:
                layout = new short[0][0];
                break;
            default:
                break;
        }
        // A null layout, meaning a level number outside 0 to 8, leaves objects null. The update
        // and paint loops check for that.
        if (layout != null) {
            objects = new Enemy2[layout.length];
            for (int i = 0; i < layout.length; ++i) {
                objects[i] = new Enemy2(this);
                objects[i].applyData(layout[i]);
            }
        }
        layout = null;
    }

    public final void addActor(short[] data) {
        this.currentActor = new Enemy(this);
        this.currentActor.loadState(data);
        actors.addElement(this.currentActor);
    }

    private void loadScripts(int group) {
        // The group must be below scripts.length. The array is copied, but the strings themselves
        // are shared with scripts.
        scriptLines = new String[scripts[group].length];
        for (int i = 0; i < scriptLines.length; i++) {
            scriptLines[i] = scripts[group][i];
        }
        scriptStart = 0;
        // An empty group would give -1 here, so the scan loop in runScripts would never run.
        scriptEnd = (short) (scriptLines.length - 1);
        scriptNext = scriptStart;
    }

    /**
     * Reads str[start..end] as base 16, most significant digit first. Only digits and lowercase a
     * to f give correct values. For "2a", the '2' shifted left by 4 gives 32, and 'a' minus '0' is
     * 49, which is above 16, so it becomes 10, for a total of 42.
     */
    private static int parseHex(String str, int start, int end) {
        int value = 0;
        for (int i = start; i < end + 1; ++i) {
            int d = str.charAt(i) - 48;
            if (d > 16) {
                d = str.charAt(i) - 97 + 10;
            }
            if (i != end) {
                d <<= 4 * (end - i);
            }
            value += d;
        }
        return value;
    }

    /**
     * dir 1 faces left and any other value faces right. The player is placed 10 px right of x, set
     * to state 8, and the canvas switches to state 17 with its load progress and load timer reset.
     */
    public static void enterRoom(short x, short y, byte dir) {
        player.posX = (short) (x + 10);
        player.posY = y;
        if (dir == 1) {
            player.facingLeft = true;
        } else {
            player.facingLeft = false;
        }
        player.setState(8, 0);
        MainCanvas.loadProgress = 0;
        MainCanvas.loadTimer = 0;
        MainCanvas.setState((byte) 17);
    }

    private int getMissionIndex(int localIndex) {
        int globalIndex = localIndex;
        for (int i = 0; i <= level - 1; i++) {
            if (scripts[i].length != 0) {
                globalIndex += scripts[i].length;
            }
        }
        return globalIndex;
    }

    /**
     * With the 8 groups shown this allocates 2+1+2+1+2+1+5+1 = 15 counters.
     */
    private void initMissionCounts() {
        int totalScripts = 0;
        for (int i = 0; i < groupCount; i++) {
            totalScripts += scripts[i].length;
        }
        missionCounts = new int[totalScripts];
    }

    /**
     * Shows the text for 15 calls, then clears messageShown. Adding the camera position to half
     * the view size gives the view centre in world coordinates. The text stands on a point 8 px
     * below the middle.
     */
    public final void drawMessage(Graphics g, String s) {
        frameCount++;
        if (frameCount <= 15) {
            g.setFont(Sprite.font);
            g.setColor(0xFFFFFF);
            g.drawString(s, cameraX + viewWidth / 2, cameraY + (viewHeight >> 1) + 8, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            frameCount = 0;
            messageShown = false;
        }
    }

    /**
     * A frame fires at most one line, the first one from scriptNext to scriptEnd whose condition
     * holds. The next frame continues after it. If none fires, the cursor wraps to scriptStart, so
     * lines before the cursor are checked again next frame.
     */
    private void runScripts() {
        tickCount++;
        if (scriptLines != null) {
            for (int i = scriptNext; i <= scriptEnd; i++) {
                if (evalCondition(i)) {
                    scriptIndex = i;
                    scriptNext = (short) (i + 1);
                    // Wrapping here keeps the cursor inside the valid range after the last line
                    // fires.
                    if (scriptNext > scriptEnd) {
                        scriptNext = scriptStart;
                    }
                    // Saves the whole line and then drops everything up to '@', leaving the
                    // commands ending in '#' for runMission.
                    missionBuffer = scriptLines[i];
                    // 切掉条件部分，只留下要执行的指令
                    cutMissionBuffer(missionBuffer.indexOf('@') + 1);

                    // The line's commands are not run here. They wait in missionBuffer for
                    // runMission.
                    playCue();
                    return;
                }
                if (i == scriptEnd) {
                    scriptNext = scriptStart;
                }
            }
        }
    }

    private static void playCue() {
        MainCanvas.setState((byte) 15);
    }

    private void cutMissionBuffer(int startIdx) {
        // Keeps the text from startIdx to the end. Each command branch in runMission passes its
        // exact token length.
        missionBuffer = missionBuffer.substring(startIdx, missionBuffer.length());
    }

    /**
     * Evaluates the condition part of script line i, the text up to and including '@'. Tokens are
     * read strictly left to right with no precedence. 'C' + mode digit + four 2-digit tile
     * coordinates is 10 chars, 'E' + 2-digit counter index + 1-digit value is 4, and 'K' + 2-digit
     * key is 3. '&' stops with false as soon as the result so far is false, and '|' stops with
     * true as soon as it is true. The string must contain only these tokens and end in '@',
     * because any other character leaves missionStr unchanged and the loop never advances.
     */
    private boolean evalCondition(int i) {
        // The cut keeps the '@', which is the only token that ends the loop with the accumulated
        // result.
        String missionStr = scriptLines[i].substring(0, scriptLines[i].indexOf('@') + 1);
        if (missionStr == "" || missionStr == null) {
            throw new NullPointerException("Script condition error!");
        }
        while (true) {
            switch (missionStr.charAt(0)) {
                case 'C':   // Collision
                    // Only mode 0 is tested. Any other mode leaves conditionResult as it was but
                    // still skips the 10-character token.
                    int mode = parseHex(missionStr, 1, 1);
                    if (mode == 0) {
                        int rx1 = parseHex(missionStr, 2, 3);
                        int ry1 = parseHex(missionStr, 4, 5);
                        int rx2 = parseHex(missionStr, 6, 7);
                        int ry2 = parseHex(missionStr, 8, 9);
                        // For "C031073208" the tile corners are (49,7) and (50,8), which become
                        // pixels (784,112) and (800,128). The player box is 10 px wide, centred on
                        // posX, and hitHeight tall.
                        conditionResult = Graphics2.overlaps(player.posX - 5, player.posY,
                                10, player.hitHeight,
                                rx1 * tileWidth, ry1 * tileHeight, rx2 * tileWidth, ry2 * tileHeight);
                    }

                    missionStr = missionStr.substring(10, missionStr.length());
                    break;
                case 'E':   // Equal
                    int index = parseHex(missionStr, 1, 2);
                    int expectedValue = parseHex(missionStr, 3, 3);
                    // "E071" is true once counter 7 equals 1. With 9 lines in groups 0 to 5, slot
                    // 7 is group 4's second line, whose own "E070" makes it fire only until its
                    // commands have finished once.
                    if (missionCounts[index] == expectedValue) {
                        conditionResult = true;
                    } else {
                        conditionResult = false;
                    }
                    missionStr = missionStr.substring(4, missionStr.length());
                    break;
                case 'K':   // Key
                    int keyCode = parseHex(missionStr, 1, 2);
                    if (sameValue(keyCode, currentKey)) {
                        conditionResult = true;
                    } else {
                        conditionResult = false;
                    }
                    missionStr = missionStr.substring(3, missionStr.length());
                    break;
                case '|':   // 或运算
                    if (conditionResult) {
                        return true;
                    } else {
                        missionStr = missionStr.substring(1, missionStr.length());
                    }
                    break;
                case '&':   // 与运算
                    if (conditionResult) {
                        missionStr = missionStr.substring(1, missionStr.length());
                    } else {
                        return false;
                    }
                    break;
                case '@':   // 公式结束
                    return conditionResult;
            }
        }
    }

    private static boolean sameValue(int a, int b) {
        if (a == b) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when nothing is pending. Commands joined by '&' run in the same call. A
     * command without '&' in front, after the first, waits for the next call, which returns false.
     * For "S1cR0301070#", the first call sets state 0x1c = 28, and the second moves the room and
     * reaches '#'.
     */
    public final boolean runMission() {
        if (missionBuffer == null) {
            return true;
        }
        if (missionBuffer == "") {
            System.out.println("runMission() error! missionBuf=\"\"");
        }
        missionDone = false;
        boolean andFlag;
        // Starting with true lets the first command of each call run without a leading '&'.
        andFlag = true;
        while (true) {
            char cmd;
            try {
                // An empty buffer makes charAt throw. The loop then stops without the '#' step, so
                // the counter is not bumped and the buffer stays non-null.
                cmd = missionBuffer.charAt(0);
            } catch (Exception ec) {
                ec.printStackTrace();
                break;
            }
            if (cmd == '#') {
                // The slot comes from scriptIndex as it stands now, meaning the line that
                // runScripts fired most recently.
                int index = getMissionIndex(scriptIndex);
                missionCounts[index]++;
                missionBuffer = null;
                break;
            }
            // 未用 '&' 连接的下一条指令留到下一帧执行
            if (cmd != '&' && !andFlag) {
                return false;
            }
            andFlag = false;
            if (cmd == '&') {
                andFlag = true;
                cutMissionBuffer(1);
                continue;
            }
            switch (cmd) {
                // Hint: 1-digit type, then 2-digit hint text index, then 2-digit tile column and row
                // converted to tile-centre pixels. "C0001804" gives hintX = 24*16 + 8 = 392 and
                // hintY = 4*16 + 8 = 72.
                case 'C':
                    hintType = (byte) parseHex(missionBuffer, 1, 1);
                    hintIndex = parseHex(missionBuffer, 2, 3);
                    hintX = parseHex(missionBuffer, 4, 5) * tileWidth + (tileWidth >>> 1);
                    hintY = parseHex(missionBuffer, 6, 7) * tileHeight + (tileHeight >>> 1);
                    MainCanvas.setState((byte) 23);
                    cutMissionBuffer(8);
                    break;
                case 'S':
                    // Two hex digits give the canvas state number directly.
                    int state = parseHex(missionBuffer, 1, 2);
                    MainCanvas.setState((byte) state);
                    cutMissionBuffer(3);
                    break;
                case 'R':
                    // For "R01010e0", the group is 1, the x is column 1 × 16 = 16 px, and the y is
                    // row 14 × 16 + 16 = 240, the bottom edge of that row. Facing 0 means right,
                    // and enterRoom then puts posX at 26.
                    int group = parseHex(missionBuffer, 1, 2);
                    int roomX = parseHex(missionBuffer, 3, 4);
                    int roomY = parseHex(missionBuffer, 5, 6);
                    int facing = parseHex(missionBuffer, 7, 7);
                    nextLevel = (byte) group;
                    roomX *= tileWidth;
                    // Adding one tile height places the player's y at the bottom edge of the given
                    // row rather than at its top.
                    roomY = roomY * tileHeight + tileHeight;
                    enterRoom((short) roomX, (short) roomY, (byte) facing);
                    cutMissionBuffer(8);
                    break;
                default:
                    System.out.println("rumMission() error!" + cmd);
                    break;
            }
        }
        // missionDone becomes true only when a '#' has been reached during this call.
        if (missionBuffer == null) {
            missionDone = true;
        }
        conditionResult = false;
        return false;
    }

    private static void loadLevelData(byte levelId) {
        // The level's binary data is loaded through Graphics2 first, and then its tile layout is
        // read from the map file using levelTable.
        Graphics2.loadLevelBin("/res/mapedit.level.bin", levelId);
        loadLevelMap("/res/mapedit.map", levelId);
    }

    /**
     * 返回像素坐标 [x, y] 处的图块编号，越界时返回 -1
     */
    private static byte tileAt(int x, int y) {
        int i;
        // Column-major index: with mapSize[1] = 15, the point (40,70) is column 2 and row 4, which
        // gives 2 × 15 + 4 = 34. Only the flat index is range-checked.
        if (((i = (x / tileWidth) * mapSize[1] + (y / tileHeight)) >= 0) && (i < tileMap.length)) {
            return tileMap[i];
        } else {
            return -1;
        }
    }

    /**
     * Uses flag 2 of the tile's entry in MainCanvas.levelTileFlags[level]. Points off the map, and
     * every point when no map is loaded, count as enterable.
     */
    public final boolean canEnter(int x, int y) {
        if (tileMap == null) {
            return true;
        } else {
            if (tileAt(x, y) == -1 || Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 2)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses flag 3. Off-map points are never rope tiles.
     */
    public final boolean isRopeTile(int x, int y) {
        if (tileAt(x, y) == -1) {
            return false;
        }
        return Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 3);
    }

    /**
     * Uses flag 7. Off-map points are never ladder tiles.
     */
    public final boolean isLadderTile(int x, int y) {
        if (tileAt(x, y) == -1) {
            return false;
        }
        return Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 7);
    }

    /**
     * Uses flag 1, returning true off the map or when no map is loaded.
     */
    public final boolean isOpen(int x, int y) {
        if (tileMap == null) {
            return true;
        } else {
            if (tileAt(x, y) == -1 || Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses flag 0. There is no null check, so tileMap must already be loaded.
     */
    public final boolean isWalkable(int x, int y) {
        if (tileAt(x, y) == -1 || Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The opposite of isOpen on flag 1, but without the null-map case, so tileMap must be loaded.
     */
    public final boolean isBlockedTile(int x, int y) {
        if (tileAt(x, y) == -1 || Graphics2.hasFlag(MainCanvas.levelTileFlags[level][tileAt(x, y)], (byte) 1)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws only the tiles near the view. The first tile is the camera's column times mapHeight
     * plus its row, so cameraX 40, cameraY 20 and mapHeight 15 give 2 × 15 + 1 = 31. The loop then
     * walks the columns and the rows inside each.
     */
    private static void paintTiles() {
        int startTile;
        int columns;
        int rows;
        // 地图按列存储，每列 mapHeight 个图块
        startTile = (cameraX / tileWidth) * mapHeight + (cameraY / tileHeight);
        // These count the columns to draw and the rows per column. The +2 covers partly visible
        // tiles at both edges when the camera is not aligned to the tile grid. A 128-pixel view
        // gives 10 of each.
        columns = viewWidth / tileWidth + 2;
        rows = viewHeight / tileHeight + 2;
        for (int column = 0; column < columns; ++column) {
            int columnStart = startTile + column * mapHeight;
            for (int tile = columnStart; tile < (columnStart + rows); ++tile) {
                // Skips indexes outside the map and empty cells, which are stored as -1.
                if ((tile < tileMap.length) && (tile >= 0) && (tileMap[tile % tileMap.length] >= 0)) {
                    // Each tile id uses entry 2 × id of levelTileFrames[level]. The column of the
                    // flat index sets x and the row sets y.
                    Graphics2.drawFrame(MainCanvas.levelTileFrames[level][(2 * tileMap[tile % tileMap.length])], (tile / mapHeight) * tileHeight,
                            (tile % mapHeight) * tileWidth,
                            0, 0,
                            tileWidth, tileHeight,
                            Graphics.TOP | Graphics.LEFT, (byte) 0, 10
                    );
                }
            }

        }
    }

    /**
     * Places the player 53 px, which is viewWidth - 75, from the left edge when facing left, or 60
     * px when facing right, and 110 px below the top. With a 40-tile-wide map, cameraX is clamped
     * to 0 through 640 - 128 = 512.
     */
    public static void centerCamera(int x, int y, boolean facingLeft) {
        if (facingLeft) {
            cameraX = x - (viewWidth - 75);
        } else {
            cameraX = x - (60);
        }
        cameraY = y - 110;
        cameraX = Math.max(cameraX, 0);
        cameraX = Math.min(cameraX, ((mapSize[0] * tileWidth) - viewWidth));
        cameraY = Math.max(cameraY, 0);
        // The bottom limit lets the view run 23 px past the map's last row.
        cameraY = Math.min(cameraY, ((mapSize[1] * tileHeight) - viewHeight + 23));
    }

    /**
     * Moves the camera toward the same target as centerCamera, but by at most scrollRate per axis
     * per call. For example, facing right with x = 300 and cameraX = 200, the gap from the target
     * of 260 is 40, so cameraX moves to 210.
     */
    public static void scrollCamera(int x, int y, boolean facingLeft, int scrollRate) {
        int targetY;
        if (facingLeft) {
            // The target offset is viewWidth - 60 = 68 px when facing left. Being within
            // scrollRate of it snaps the camera exactly onto it.
            if (Math.abs(x - (cameraX + viewWidth - 60)) <= scrollRate) {
                cameraX = x - (viewWidth - 60);
            } else {
                if (x - cameraX < viewWidth - 60) {
                    cameraX -= scrollRate;
                }
                if (x - cameraX > viewWidth - 60) {
                    cameraX += scrollRate;
                }
            }
        } else if (Math.abs(x - (cameraX + 60)) <= scrollRate) {
            cameraX = x - (60);
        } else {
            if (x - cameraX > (60)) {
                cameraX += scrollRate;
            }
            if (x - cameraX < (60)) {
                cameraX -= scrollRate;
            }
        }
        // A bounded range at mapBound 400 allows cameraX from 232 to 368.
        if (bounded) {
            cameraX = Math.max(cameraX, mapBound - 168);
            cameraX = Math.min(cameraX, (mapBound + 96) - viewWidth);
        } else {
            cameraX = Math.max(cameraX, 0);
            // Level 15 keeps only the left clamp, so its camera can pass the right map edge.
            if (level != 15) {
                cameraX = Math.min(cameraX, ((mapSize[0] * tileWidth) - viewWidth));
            }
        }
        targetY = (y - 110);
        // The two vertical branches never both move the camera in one call, because the first
        // leaves the difference at zero or above.
        if ((cameraY - targetY) >= 0) {
            if ((cameraY - targetY) - scrollRate >= 0) {
                cameraY -= scrollRate;
            } else {
                cameraY = y - 110;
            }
        }
        if ((cameraY - targetY) < 0) {
            if (((cameraY - targetY) + scrollRate) <= 0) {
                cameraY += scrollRate;
            } else {
                cameraY = y - 110;
            }
        }
        cameraY = Math.max(cameraY, 0);
        cameraY = Math.min(cameraY, ((mapSize[1] * tileHeight) - viewHeight + 23));
    }

    private static void paintSpriteLayer() {
        // Each placement row holds a tile row, a tile column and an object id. An object id of -1
        // marks an empty slot.
        for (int i = 0; i < MainCanvas.mapPlacements.length; ++i) {
            short objectId = MainCanvas.mapPlacements[i][2];
            int x = MainCanvas.mapPlacements[i][1] * tileWidth;
            int y = MainCanvas.mapPlacements[i][0] * tileHeight;
            if (objectId != -1) {
                for (int k = 0; k < (MainCanvas.mapObjects[objectId][0].length / 3); ++k) {
                    short frameID = MainCanvas.mapObjects[objectId][0][(k * 3)];
                    // Each mapObjects entry holds frames as triples (frame, dx, dy). A frame is
                    // centred on its tile's centre and then offset by dx and dy, with
                    // spriteFrames[f][3] and [4] giving its width and height.
                    int selfX = MainCanvas.mapObjects[objectId][0][(k * 3) + 1] + (tileWidth / 2)
                            - MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][3] / 2;
                    short w = MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][3];
                    int selfY = MainCanvas.mapObjects[objectId][0][(k * 3) + 2] + (tileHeight / 2)
                            - MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][4] / 2;
                    short h = MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][4];
                    if (((x + selfX - (MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][3] / 2))
                            > cameraX) || ((x + selfX - (MainCanvas.spriteFrames[MainCanvas.mapObjects[objectId][0][(k * 3)]][3] / 2))
                            < (cameraX + viewWidth))) {
                        Graphics2.drawFrame(frameID,
                                x + selfX,
                                y + selfY,
                                0, 0, w, h, Graphics.TOP | Graphics.LEFT, (byte) 0, 11);
                    }
                }
            }
        }
    }

    /**
     * The file is laid out as a count byte, then levelTable, then every map's bytes back to back.
     * The level's offset adds the sizes of all earlier maps to 1 + levelTable.length. For level 2
     * with maps of 40x10 and 20x15, that is 400 + 300 + 1 + levelTable.length.
     */
    private static void loadLevelMap(String levelPath, int levelNum) {
        int i;
        int totalOffset;
        InputStream is;
        is = levelPath.getClass().getResourceAsStream(levelPath);
        // The dimensions come from the signed bytes in levelTable, as stored by readLevelIndex.
        mapWidth = levelTable[2 * levelNum];
        mapHeight = levelTable[2 * levelNum + 1];
        mapSize[0] = mapWidth;
        mapSize[1] = mapHeight;
        tileMap = new byte[mapSize[0] * mapSize[1]];
        totalOffset = 0;
        for (i = 1; i <= levelNum; i++) {
            totalOffset += levelTable[2 * (i - 1)] * levelTable[2 * (i - 1) + 1];
        }
        totalOffset += 1 + levelTable.length;
        try {
            // skip may pass over fewer bytes than asked, so it is called until all are passed.
            long skipped;
            while (totalOffset > 0 && (skipped = is.skip(totalOffset)) > 0) {
                totalOffset -= skipped;
            }
        } catch (IOException ex) {
            System.out.println("loadMap-1" + ex.toString());
        }
        i = 0;
        while (i < tileMap.length) {
            try {
                byte id = (byte) is.read();
                // A 0 byte, or any byte of 128 or more, read as a signed value below 1, becomes an
                // empty cell. This includes the -1 that read returns at end of stream. Ids from 1
                // upward are shifted down to start at 0.
                if (id < 1) {
                    tileMap[i] = -1;
                } else {
                    tileMap[i] = (byte) (id - 1);
                }
            } catch (Exception ex) {
            }
            ++i;
        }
        try {
            is.close();
        } catch (IOException ex) {
            System.out.println("loadMap-2" + ex.toString());
        }
    }

    /**
     * The first byte gives the number of maps, followed by one width byte and one height byte per
     * map. The stream is closed after reading.
     */
    private static void readLevelIndex(String mapPath) {
        InputStream is = mapPath.getClass().getResourceAsStream(mapPath);
        try {
            byte mapCount = (byte) is.read();
            levelTable = new byte[mapCount * 2];
            for (int i = 0; i < mapCount; ++i) {
                levelTable[2 * i] = (byte) is.read();
                levelTable[2 * i + 1] = (byte) is.read();
            }
        } catch (IOException ex) {
            System.out.println("readMap-1" + ex.toString());
        }
        try {
            is.close();
        } catch (IOException ex) {
            System.out.println("readMap-2" + ex.toString());
        }
    }

    /**
     * Every pickup is 12x12 with spwId 8 and variant 0. Only the type and position differ. Levels
     * 3, 4 and 7 get none.
     */
    private static void spawnPickups() {
        switch (level) {
            case 0:
                addPickup(368, 112, 12, 12, 8, 0, 0);
                break;
            case 1:
                addPickup(32, 80, 12, 12, 8, 1, 0);
                break;
            case 2:
                addPickup(400, 368, 12, 12, 8, 1, 0);
                addPickup(80, 240, 12, 12, 8, 0, 0);
                break;
            case 5:
                addPickup(48, 128, 12, 12, 8, 2, 0);
                addPickup(96, 288, 12, 12, 8, 0, 0);
                break;
            case 6:
                addPickup(592, 336, 12, 12, 8, 1, 0);
                break;
            default:
                break;
        }
    }

    private static void paintPickups(Graphics g) {
        for (int i = pickups.size() - 1; i >= 0; --i) {
             {
                 int[] pickup;
                 pickup = (int[]) pickups.elementAt(i);
                // Type 0 and type 2 both use shape 0 but with different arguments, while type 1
                // uses shape 2 drawn over 0 to 360. All are drawn in 0xFF0000, and any other type
                // is not drawn.
                switch (pickup[5]) {
                    case 0:
                        Graphics2.drawShape((byte) 0, pickup[0], pickup[1],
                                8, 10,
                                2, 2, true, Graphics.TOP | Graphics.LEFT,
                                0xFF0000, 19);
                        break;
                    case 1:
                        Graphics2.drawShape((byte) 2, pickup[0], pickup[1],
                                10, 10,
                                0, 360, true, Graphics.TOP | Graphics.LEFT,
                                0xFF0000, 19);
                        break;
                    case 2:
                        Graphics2.drawShape((byte) 0, pickup[0], pickup[1],
                                8, 10,
                                0, 0, true, Graphics.TOP | Graphics.LEFT,
                                0xFF0000, 19);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Type: 0 - 得分
     * 1 - 恢复生命值
     * 2 - 道具
     */
    private static void addPickup(int x, int y, int w, int h, int spwId, int type, int variant) {
        int[] pickup;
        pickup = new int[8];
        pickup[0] = x;
        pickup[1] = y;
        pickup[2] = w;
        pickup[3] = h;
        pickup[4] = spwId;
        pickup[5] = type;
        pickup[6] = variant;
        pickups.addElement(pickup);
    }

    private void collectPickups() {
        // Walking from the end keeps the lower indexes valid after removeElementAt.
        for (int i = pickups.size() - 1; i >= 0; --i) {
            int[] pickup;
            {
                pickup = (int[]) pickups.elementAt(i);
                // A pickup counts only when its top-left corner is inside the view and its box
                // overlaps the player's hitbox.
                if ((pickup[0] >= cameraX) && (pickup[0] <= (cameraX + viewWidth))
                        && (pickup[1] >= cameraY) && (pickup[1] <= (cameraY + viewHeight))
                        && Graphics2.intersects(player.posX, player.posY, player.hitWidth, player.hitHeight,
                        pickup[0], pickup[1], pickup[2], pickup[3])) {
                    switch (pickup[5]) {
                        case 0: // 得分
                            messageShown = true;
                            MainCanvas.itemIndex = 0;
                            scores[0] += 7;
                            pickups.removeElementAt(i);
                            break;
                        case 1: // 恢复生命值
                            messageShown = true;
                            MainCanvas.itemIndex = 1;
                            // Adds 30 up to a cap of 100, so 80 becomes 100. At 100 or more
                            // nothing is added, but the pickup is still removed.
                            if (player.health < 100) {
                                player.health += 30;
                                if (player.health >= 100) {
                                    player.health = 100;
                                }
                            }
                            pickups.removeElementAt(i);
                            break;
                        case 2: // 道具
                            messageShown = true;
                            MainCanvas.itemIndex = 2;
                            pickups.removeElementAt(i);
                            break;
                        default:
                            break;
                    }
                    // At most one pickup is handled per call. An unknown type still ends the scan
                    // here but stays in the list.
                    return;
                }
            }
        }
    }
}
