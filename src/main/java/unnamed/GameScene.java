/*
 * Runs one mini-game scene. start() resets the background and the Runner and loads their images.
 * update() then advances both each frame and ends a phase, while paint() draws the playfield, a
 * progress bar and the curtain. ScrollBackground.state picks the phase: 0 for the scrolling run
 * and 1 for the scripted walk after it. The static sceneState and frameCounter are shared with
 * Runner, and curtain progress advances inside paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene {

    // 场景状态
    public final static int STATE_PLAYING = 0; // 普通状态
    public final static int STATE_OPEN_CURTAIN = 1; // 开幕状态
    public final static int STATE_CLOSE_CURTAIN = 4; // 闭幕状态
    public final static int STATE_BLACK = 3; // 黑屏状态
    public static final int screenWidth = GameConfig.screenWidth;
    public static int scrollSpeed = 2;

    /**
     * Shared clock for Runner's animation, input sampling, blinking and spawn timing; update wraps
     * it back to 0 once it passes 10000.
     */
    public static int frameCounter = 0;
    private ScrollBackground level;
    private Runner player;
    public static int sceneState = STATE_PLAYING;
    private final int halfWidth;
    private final int rightMargin;
    private int curtainOffset;
    private int scrollMax;

    public GameScene() {
        this.scrollMax = screenWidth - 20;
        this.curtainOffset = 0;
        this.halfWidth = screenWidth / 2;
        // Keeps the curtain strips interleaved: for screenWidth 240 the right strips start at 238
        // and step by 4, landing between the left strips at 0, 4, 8; an odd half width shifts them
        // by 2 so they stay off the left set.
        this.rightMargin = (this.halfWidth % 2 == 0) ? 0 : 2;
        this.level = new ScrollBackground();
        this.player = new Runner();
    }

    public final void start() {
        this.resetState();
        this.loadResources();
    }

    private void resetState() {
        ScrollBackground.reset();
        this.player.reset();
        this.player.initObstacles();
        this.startOpenCurtain();
    }

    private void loadResources() {
        this.level.loadImages();
        this.player.loadImages();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 20, screenWidth, 200);
        this.level.paint(g);
        this.player.paint(g);
        this.level.paintClouds(g);
        this.drawScrollBar(g);
        this.drawTransition(g);
        Overlay.resetClip(g);
    }

    private void drawScrollBar(Graphics g)
    {
        g.setColor(0xFF0000);
        g.drawLine(10, 270, 10, 266);
        g.drawLine(10 + this.scrollMax, 270, 10 + this.scrollMax, 266);
        g.drawLine(10, 270, 10 + this.scrollMax, 270);
        // Maps scroll progress onto the bar: with screenWidth 240, scrollMax is 220 and the track
        // is 1920 − 240 = 1680, so scrollOffset 840 gives 840·220·1000/1680/1000 = 110 and x =
        // 120; anchor 3 centers the icon there.
        g.drawImage(this.player.lifeIcon, 10 + ScrollBackground.scrollOffset * this.scrollMax * 1000 / (1920 - screenWidth) / 1000, 260, 3);
    }

    public final void keyPressed(int keyCode) {
        // Presses reach the Runner only in phase 0; releases always pass through, and Runner
        // ignores them outside that phase.
        switch (ScrollBackground.state) {
            case 0:
                this.player.keyPressed(keyCode);
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        this.player.keyReleased(keyCode);
    }

    public final void update() {
        //移动背景
        this.level.update();
        this.player.update();
        ++frameCounter;
        if (frameCounter > 10000)
            frameCounter = 0;
        boolean needStopBgm = false;
        switch (ScrollBackground.state) {

            case 0:
                if (sceneState == STATE_PLAYING) {
                    // For screenWidth 240 the run ends once the player passes world x 1800; after
                    // a death the scene waits until the sinking body passes y 180.
                    if (this.player.posX > 1920 - screenWidth / 2) {
                        this.startCloseCurtain();
                    }
                    if (this.player.dead && this.player.posY > 180) {
                        this.startCloseCurtain();
                    }
                }
                // Only a death whose closing curtain has turned black reaches the music stop and
                // exitGame; every other case returns.
                if (this.player.dead && sceneState==STATE_BLACK) {
                    needStopBgm = false;
                    break;
                }
                return;
            case 1:
                {
                    // Runner sets finished once the scripted walk passes x 100; this path stops
                    // music with true.
                    if (this.player.finished) {
                        if (sceneState == STATE_PLAYING) {
                            this.startCloseCurtain();
                        }
                        if (sceneState == STATE_BLACK) {
                            needStopBgm = true;
                            break;
                        }
                    }
                    return;
                }
            default:
                return;
        }
        Sound.stopBgm(needStopBgm);
        this.exitGame();
    }

    private void drawTransition(Graphics g) {
        switch (sceneState) {
            case STATE_PLAYING:
                return;
            case STATE_OPEN_CURTAIN:
                // 开幕
                this.drawOpenCurtain(g, 0, 20);
                return;

            case STATE_BLACK:
                g.setColor(0);
                g.fillRect(0, 20, screenWidth, 200);
                return;

            case STATE_CLOSE_CURTAIN:
                // 闭幕
                this.drawCloseCurtain(g, 0, 20);
                break;
        }
    }

    private void drawCloseCurtain(Graphics g, int x, int y) {
        // Adds one strip pair per painted frame up to halfWidth/2 + 1, for example 61 for
        // screenWidth 240, which is enough to cover the band.
        if (this.curtainOffset < this.halfWidth / 2 + 1) {
            ++this.curtainOffset;
        } else {
            // If the runner finishes phase 0 alive, the scene switches to phase 1 and re-arms the
            // opening curtain at once, so BLACK persists only after a death or at the end of phase
            // 1.
            sceneState = STATE_BLACK;
            switch (ScrollBackground.state) {
                case 0:
                    if (!this.player.dead) {
                        ScrollBackground.state = 1;
                        this.player.reset();
                        this.startOpenCurtain();
                    }
                    break;
            }
        }
        g.setColor(0);
        for (int i = 0; i < this.curtainOffset; ++i) {
            g.fillRect(i * 2 * 2 + x, y, 2, 200);
        }
        for (int i = 0; i < this.curtainOffset; ++i) {
            g.fillRect(screenWidth - this.rightMargin - 2 - i * 2 * 2 + x, y, 2, 200);
        }
    }

    private void drawOpenCurtain(Graphics g, int x, int y) {
        // Counts down to -1 before switching, so the last frames of the opening draw no strips
        // before play and spawning resume.
        if (this.curtainOffset > -1) {
            --this.curtainOffset;
        } else {
            sceneState = STATE_PLAYING;
            this.player.spawning = true;
        }
        g.setColor(0);
        for (int i = 0; i < this.curtainOffset; ++i) {
            g.fillRect(i * 2 * 2 + x, y, 2, 200);
        }
        for (int i = 0; i < this.curtainOffset; ++i) {
            g.fillRect(screenWidth - this.rightMargin - 2 - i * 2 * 2 + x, y, 2, 200);
        }
    }

    private void startCloseCurtain() {
        this.curtainOffset = 0;
        sceneState = STATE_CLOSE_CURTAIN;
    }

    private void startOpenCurtain() {
        this.curtainOffset = this.halfWidth / 2 + 1;
        sceneState = STATE_OPEN_CURTAIN;
    }

    /**
     * paint, update and the key handlers dereference these fields, so none may run after release.
     */
    public final void release() {
        this.level = null;
        this.player = null;
        System.gc();
    }

    private void exitGame() {
        Log.println("退出小游戏:  ");
        // After a death, unless ScreenManager reports 4 active, calls open(1, 3), sets flag 0x40
        // and skips the sound calls.
        if (this.player.dead && !ScreenManager.isActive(4)) {
            ScreenManager.getInstance().open(1, 3);
            GameState.getInstance().setFlag(0x40);
            return;
        }
        Sound.stop();
        Sound.resume();
    }

}
