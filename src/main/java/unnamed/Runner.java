/*
 * Drives the player of the scrolling mini-game. In phase 0, key flags set by keyPressed and
 * keyReleased steer it; in phase 1, a script steers it, and obstacles from a fixed pool of 30 cost
 * lives. GameScene calls update once per frame to advance animation, motion, obstacles and
 * invulnerability, and paint draws that state. In phase 0 posX is a world coordinate, turned into
 * screen x by subtracting ScrollBackground.scrollOffset, while obstacles hold screen x; both use
 * playfield y and are drawn 20 px lower.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Runner
{

    private Image[] walkFrames;
    private Image[] deadFrames;
    public Image lifeIcon;
    private Image obstacleImage;
    private int frameIndex;
    private int animSpeed;
    public int posX;
    public int posY;
    private int hitWidth;
    private int hitHeight;
    private int lives;
    public boolean dead;
    private int velocityY;
    private int velocityX;
    private boolean pressedUp;
    private boolean pressedDown;
    private boolean pressedLeft;
    private boolean pressedRight;
    private boolean invulnerable;
    private int invulnerableTimer;
    public boolean finished;
    private boolean started;
    /**
     * Slot layout: [0] screen x, [1] playfield y, [3] -1 when free and 0 when active.
     */
    private int[][] obstacles = new int[30][4];
    /**
     * Frames between spawns; reset sets 30 and each spawn tick lowers it toward 6.
     */
    private int spawnInterval = 30;
    public boolean spawning;
    

    public Runner()
    {
        this.initObstacles();
    }
    
    public final void reset()
    {
        this.posX = 0;
        this.posY = 40;
        this.hitWidth = 20;
        this.hitHeight = 10;
        this.lives = 3;
        this.frameIndex = 0;
        this.dead = false;
        this.velocityY = 0;
        this.velocityX = 0;
        this.invulnerableTimer = 50;
        this.animSpeed = 4;
        this.pressedUp = false;
        this.pressedDown = false;
        this.pressedLeft = false;
        this.pressedRight = false;
        this.invulnerable = false;
        this.finished = false;
        this.started = false;
        this.spawnInterval = 30;
        this.spawning = false;
    }
    
    public final void loadImages()
    {
        // Images load only once per instance; a later call keeps the existing frames.
        if (walkFrames != null)
            return;
        long[] mediaIds = {Hash.hash("gezi"), Hash.hash("gezidead"), Hash.hash("gzhp"), Hash.hash("jian")};
        ResourceUtil.init();
        // indices[k] locates the image for mediaIds[k] in the loaded array, so the order of
        // mediaIds decides which image fills which field.
        int[] indices = ResourceUtil.findIndices(mediaIds, true, true);
        Image[] images = null;
        try {
            images = ImageLoader.getInstance().loadImages("/c/3", mediaIds);
        } catch (IOException ex) {
            Log.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.flush();
        }
        if (walkFrames == null)
            this.walkFrames = ImageLoader.getInstance().splitFrames(images[indices[0]], 1, 2, 0);
        if (deadFrames == null)
            this.deadFrames = ImageLoader.getInstance().splitFrames(images[indices[1]], 1, 4, 0);
        if (lifeIcon == null)
            this.lifeIcon = images[indices[2]];
        if (obstacleImage == null)
            this.obstacleImage = images[indices[3]];
    }
    
    public final void paint(Graphics g)
    {
        switch (ScrollBackground.state)
        {
            case 0:
                if (!this.dead) {
                    for (int i = 0; i < lives; i++)
                        g.drawImage(lifeIcon, 10 + i * 25, 30, 0);
                    if (!this.invulnerable || GameScene.frameCounter % 2 == 0)
                        g.drawImage(this.walkFrames[this.frameIndex], this.posX - ScrollBackground.scrollOffset, this.posY + 20, 3);
                    // When GameConfig.fullScreen is set, the red rectangle shows the hit box that
                    // moveObstacles tests.
                    if (GameConfig.fullScreen) {
                        g.setColor(0xFF0000);
                        g.drawRect(this.posX - ScrollBackground.scrollOffset - this.hitWidth / 2, this.posY + 20 - this.hitHeight / 2, this.hitWidth, this.hitHeight);
                    }
                } else
                    g.drawImage(this.deadFrames[this.frameIndex], this.posX - ScrollBackground.scrollOffset, this.posY + 20, 3);
                this.paintObstacles(g);
                break;
            case 1:
                // In phase 1 posX is drawn as a screen x, with no scroll offset.
                g.drawImage(this.walkFrames[this.frameIndex], this.posX, this.posY + 20, 3);
                break;
        }
    }

    public final void keyPressed(int keyCode)
    {
        switch (ScrollBackground.state) {
            case 0:
                if (keyCode == '2' || keyCode == GameConfig.keyUp) {
                    this.pressedUp = true;
                } else if (keyCode == '8' || keyCode == GameConfig.keyDown) {
                    this.pressedDown = true;
                } else if (keyCode == '4' || keyCode == GameConfig.keyLeft) {
                    this.pressedLeft = true;
                } else if (keyCode == '6' || keyCode == GameConfig.keyRight) {
                    this.pressedRight = true;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode)
    {
        switch (ScrollBackground.state) {
            case 0:
                if (keyCode == '2' || keyCode == GameConfig.keyUp) {
                    this.pressedUp = false;
                } else if (keyCode == '8' || keyCode == GameConfig.keyDown) {
                    this.pressedDown = false;
                } else if (keyCode == '4' || keyCode == GameConfig.keyLeft) {
                    this.pressedLeft = false;
                } else if (keyCode == '6' || keyCode == GameConfig.keyRight) {
                    this.pressedRight = false;
                }
                break;
        }
    }

    private void updateMotion()
    {
        switch (ScrollBackground.state)
        {
            case 0:
                // Before control starts, the runner walks in at 2 px per update, invulnerable,
                // until its screen x reaches 40; once dead it only sinks 2 px per update.
                if (!this.started || this.dead) {
                    if (this.dead) {
                        this.posY += 2;
                    } else if (this.posX - ScrollBackground.scrollOffset < 40) {
                        this.posX += 2;
                        this.invulnerable = true;
                    } else
                        this.started = true;
                } else {
                    // Velocity changes only on every third frame: holding right from rest gives 1,
                    // 2, 3, 4 over about 12 updates, and with no key it eases back one step toward
                    // 0; both axes span -3 to 4.
                    if (GameScene.frameCounter % 3 == 0) {
                        if (this.pressedUp)
                        {
                            // animSpeed is frames per animation step, so 2 animates faster for up
                            // and right and 5 slower for down and left; no key resets it to 4 and
                            // death forces 2.
                            this.animSpeed = 2;
                            if (this.velocityY > -3)
                                --this.velocityY;
                        }
                        else if (this.pressedDown)
                        {
                            this.animSpeed = 5;
                            if (this.velocityY < 4)
                                ++this.velocityY;
                        }
                        else if (this.velocityY > 0)
                            --this.velocityY;
                        else if (this.velocityY < 0)
                            ++this.velocityY;
                        
                        if (this.pressedLeft)
                        {
                            this.animSpeed = 5;
                            if (this.velocityX > -3)
                                --this.velocityX;
                        }
                        else if (this.pressedRight)
                        {
                            this.animSpeed = 2;
                            if (this.velocityX < 4)
                                ++this.velocityX;
                        }
                        else if (this.velocityX > 0)
                            --this.velocityX;
                        else if (this.velocityX < 0)
                            ++this.velocityX;
                    }
                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    if (this.posX - ScrollBackground.scrollOffset > GameScene.screenWidth)
                        this.posX = GameScene.screenWidth + ScrollBackground.scrollOffset;
                    if (this.posX - ScrollBackground.scrollOffset < 0)
                        this.posX = ScrollBackground.scrollOffset;
                    if (this.posY > 200)
                        this.posY = 200;
                    if (this.posY < 0)
                        this.posY = 0;
                }
                break;
            case 1:
                if (this.pressedRight)
                    this.posX++;
                if (this.pressedDown)
                    this.posY++;
                break;
        }
        if (!this.pressedUp && !this.pressedDown && !this.pressedLeft && !this.pressedRight)
            this.animSpeed = 4;
        if (this.dead)
            this.animSpeed = 2;
    }

    public final void update()
    {
        if (GameScene.frameCounter % this.animSpeed == 0) {
            frameIndex++;
            if (this.dead) { if (frameIndex > this.deadFrames.length - 1) frameIndex = 0; }
            else if (frameIndex > this.walkFrames.length - 1) frameIndex = 0;
        }
        this.updateMotion();
        switch (ScrollBackground.state)
        {
            case 0:
                // The live runner is pushed forward by scrollSpeed on top of its own velocity, so
                // at rest its world x grows by 2 per update with the default speed.
                if (!this.dead)
                    this.posX += GameScene.scrollSpeed;
                this.moveObstacles();
                this.spawnObstacle();
                // The post-decrement test passes only after the count drops below 0, so starting
                // from 50 the protection ends on the 52nd test.
                if (this.invulnerable && this.invulnerableTimer-- < 0) {
                    this.invulnerableTimer = 50;
                    this.invulnerable = false;
                }
                break;
            case 1:
                // Script for phase 1: walk right until x 156 and down until y 160, with
                // updateMotion reading these flags on the next update; finished becomes true once
                // x passes 100.
                this.pressedRight = this.posX < 156;
                this.pressedDown = this.posY < 160;
                if (this.posX > 100 && !this.finished)
                    this.finished = true;
                break;
        }
    }

    public final void initObstacles()
    {
        for (int i = 0; i < 30; i++) {
            this.obstacles[i][0] = 10;
            this.obstacles[i][1] = 10;
            this.obstacles[i][2] = 10;
            this.obstacles[i][3] = -1;
        }
    }

    private void moveObstacles()
    {
        for (int i = 0; i < this.obstacles.length; i++) {
            if (this.obstacles[i][3] != -1) {
                // Active obstacles rise 4 px and move left 2 + scrollSpeed px per update, and are
                // freed once x or y drops below -10; from y 200 that takes 53 updates.
                this.obstacles[i][0] -= 2;
                this.obstacles[i][1] -= 4;
                this.obstacles[i][0] -= GameScene.scrollSpeed;
                // Both boxes are centered rectangles in screen x and playfield y: the runner's
                // hitWidth × hitHeight box and a 6 × 6 box around the obstacle point.
                if (!this.invulnerable && !this.dead &&
                    Collision.intersects(this.posX - ScrollBackground.scrollOffset - this.hitWidth / 2, this.posY - this.hitHeight / 2, this.hitWidth, this.hitHeight,
                                this.obstacles[i][0] - 3, this.obstacles[i][1] - 3, 6, 6)) {
                    // A hit starts the invulnerable blink even with GameConfig.noDamage; otherwise
                    // a life is lost, and at 0 the runner dies and spawning stops.
                    this.invulnerable = true;
                    if (!GameConfig.noDamage)
                    {
                    this.lives--;
                    if (lives <= 0) {
                        lives = 0;
                        this.dead = true;
                        this.spawning = false;
                    }
                    }
                }
                if (this.obstacles[i][0] < -10 || this.obstacles[i][1] < -10)
                    this.obstacles[i][3] = -1;
            }
        }
    }

    private void spawnObstacle()
    {
        if (this.spawning && GameScene.frameCounter % this.spawnInterval == 0) {
            // Each spawn tick shortens the interval by one until it reaches 6, so spawns speed up
            // over the run.
            if (this.spawnInterval > 6)
            {
                this.spawnInterval--;
                Log.printValue(this.spawnInterval);
            }
            // No obstacles appear over the last stretch; with screenWidth 240 that begins once
            // scrollOffset reaches 1440.
            if (ScrollBackground.scrollOffset >= 1920 - GameScene.screenWidth * 2)
                return;
            for (int i = 0; i < this.obstacles.length; i++) {
                // Takes the first free slot; when all 30 are active, the tick spawns nothing.
                if (this.obstacles[i][3] == -1) {
                    this.obstacles[i][3] = 0;
                    // On frames divisible by 10 the obstacle is aimed: with scrollSpeed 2 it moves
                    // 4 left for every 4 up, so starting at screen x + 4·((200 − posY)/4) it
                    // reaches the runner's row near the runner's current screen x; posY 120 starts
                    // it 80 px right and it arrives 20 updates later. Other spawns take x from 100
                    // to screenWidth + 99, since >>> 1 keeps the random value non-negative.
                    this.obstacles[i][0] = (GameScene.frameCounter % 10 == 0) ? posX - ScrollBackground.scrollOffset + 4 * ((200 - posY) / 4) : (ResourceUtil.random().nextInt() >>> 1) % GameScene.screenWidth + 100;
                    this.obstacles[i][1] = 200;
                    break;
                }
            }
        }
    }

    private void paintObstacles(Graphics g)
    {
        for (int i = 0; i < this.obstacles.length; i++) {
            if (this.obstacles[i][3] != -1) {
                // Anchor 0 draws the image from its top-left corner at the obstacle point, while
                // the hit box is centered on that point.
                g.drawImage(this.obstacleImage, this.obstacles[i][0], this.obstacles[i][1] + 20, 0);
                if (GameConfig.fullScreen) {
                    g.setColor(0xFF00);
                    g.drawRect(this.obstacles[i][0] - 3, this.obstacles[i][1] + 20 - 3, 6, 6);
                }
            }
        }
    }
}
