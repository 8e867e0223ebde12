/*
 * Drives a scripted cut-scene as a step counter. loadAssets() picks the background and up to three
 * portrait sprites for the static part and chapter, then calls advance(), which raises step and
 * puts that step's line into the text box. render() is called per frame and draws the picture for
 * the current step, sliding sprites by timers and panning the stage. The last pre-battle step
 * calls reset() and startBattle(); the after-battle lines either restart the same fight or end in
 * nextChapter(), which saves progress. render() uses the sprites from loadAssets(), so
 * loadAssets() must run again after each reset().
 */
package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the story scenes between battles for part 0, chapters 0 to 6. advance() moves through the
 * lines, render() draws the current step, and startBattle() hands over to the battle. Only part 0
 * has content, so any other part loads, draws and says nothing.
 */
public final class StoryDialog implements FontConstants
{

    /**
     * The sprites and background stay null here; loadAssets() fills them, and it must run before
     * render() reaches a step that draws them.
     */
    public StoryDialog(GameBase gb)
    {
        // Starting at -1 lets the first advance() call, made at the end of loadAssets(), land on
        // step 0.
        step = -1;
        // defeatedBy -1 matches none of the ids advance() compares it with, so the after-battle
        // branch takes the long path unless the value is set elsewhere.
        defeatedBy = -1;
        // advance() reads the pre-battle scripts while this is true, so a new scene starts with
        // the lines before the fight.
        beforeBattle = true;
        game = gb;
        // Copies the reference gb.screen holds right now; a later assignment to gb.screen is not
        // seen through this field.
        sceneState = gb.screen;
        // One text box is kept for the object's whole life; reset() clears its text rather than
        // replacing the object.
        textBox = new TextBox();
    }

    /**
     * Loads resources for the current part and chapter, reporting progress on sceneState as each
     * piece arrives, then shows the first line. Any exception is printed and swallowed. Because
     * advance() sits inside the same try block, a failed load also leaves step unchanged and the
     * text box without a first line.
     */
    public final void loadAssets()
    {
        try
        {
            // part is static, so every instance reads the same value; only case 0 exists.
            switch(part)
            {
            case 0: // '\0'
                switch(chapter)
                {
                case 0: // '\0'
                    // createImage with a leading slash reads the image from the application's
                    // resource files; a missing file throws an IOException, which the catch below
                    // absorbs.
                    background = Image.createImage("/talkbg.png");
                    // Progress rises in fixed stages per chapter: chapters with three resources
                    // report 50, 80 (70 in chapter 4) and 100, chapters with four report 40, 60,
                    // 80 and 100.
                    sceneState.setProgress(50);
                    // Each .tes file is paired with the same ImageLoader index wherever it is
                    // loaded, for example wufantk.tes with 1 and wukongtk.tes with 0, so the
                    // pairing is the same in every chapter.
                    leftSprite = new TesSprite("/wufantk.tes", ImageLoader.load(1));
                    sceneState.setProgress(80);
                    rightSprite = new TesSprite("/wukongtk.tes", ImageLoader.load(0));
                    sceneState.setProgress(100);
                    break;

                case 1: // '\001'
                    background = Image.createImage("/talkbg.png");
                    sceneState.setProgress(50);
                    // Chapter 1 swaps roles compared with chapter 0: the file loaded into
                    // rightSprite there is loaded into leftSprite here.
                    leftSprite = new TesSprite("/wukongtk.tes", ImageLoader.load(0));
                    sceneState.setProgress(80);
                    rightSprite = new TesSprite("/frisatk.tes", ImageLoader.load(3));
                    sceneState.setProgress(100);
                    break;

                case 2: // '\002'
                    background = Image.createImage("/talkbg.png");
                    sceneState.setProgress(40);
                    leftSprite = new TesSprite("/wukongtk.tes", ImageLoader.load(0));
                    sceneState.setProgress(60);
                    rightSprite = new TesSprite("/terankestk.tes", ImageLoader.load(4));
                    sceneState.setProgress(80);
                    // Chapters 2, 3, 5 and 6 also fill midSprite; chapters 0, 1 and 4 leave it as
                    // it was, and their render() scripts do not use it.
                    midSprite = new TesSprite("/frisatk.tes", ImageLoader.load(3));
                    sceneState.setProgress(100);
                    break;

                case 3: // '\003'
                    background = Image.createImage("/talkbg.png");
                    sceneState.setProgress(40);
                    leftSprite = new TesSprite("/wufantk.tes", ImageLoader.load(1));
                    sceneState.setProgress(60);
                    rightSprite = new TesSprite("/gerotk.tes", ImageLoader.load(6));
                    sceneState.setProgress(80);
                    midSprite = new TesSprite("/wukongtk.tes", ImageLoader.load(0));
                    sceneState.setProgress(100);
                    break;

                case 4: // '\004'
                    background = Image.createImage("/talkbg.png");
                    sceneState.setProgress(50);
                    leftSprite = new TesSprite("/wufantk.tes", ImageLoader.load(1));
                    sceneState.setProgress(70);
                    rightSprite = new TesSprite("/gerotk.tes", ImageLoader.load(6));
                    sceneState.setProgress(100);
                    break;

                case 5: // '\005'
                    background = Image.createImage("/talkbg.png");
                    sceneState.setProgress(40);
                    leftSprite = new TesSprite("/wufantk.tes", ImageLoader.load(1));
                    sceneState.setProgress(60);
                    rightSprite = new TesSprite("/duanditk.tes", ImageLoader.load(5));
                    sceneState.setProgress(80);
                    midSprite = new TesSprite("/shalutk.tes", ImageLoader.load(7));
                    sceneState.setProgress(100);
                    break;

                case 6: // '\006'
                    // Only the final chapter loads a different background image.
                    background = Image.createImage("/last.png");
                    sceneState.setProgress(40);
                    leftSprite = new TesSprite("/wufantk.tes", ImageLoader.load(1));
                    sceneState.setProgress(60);
                    rightSprite = new TesSprite("/shalutk.tes", ImageLoader.load(7));
                    sceneState.setProgress(80);
                    midSprite = new TesSprite("/duanditk.tes", ImageLoader.load(5));
                    sceneState.setProgress(100);
                    break;
                }
                // Part values other than 0 fall through here with nothing loaded but still reach
                // advance().
                break;
            }
            // Moves step from -1 to 0 so the first line is already in the text box before the
            // first frame is drawn.
            advance();
        }
        catch(Exception e)
        {
            // Only a stack trace is printed; loading does not retry and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Sets the fighter ids for the chapter's battle, then loads and initialises the stage. For
     * each chapter, enemyId here is the same number that advance() compares with defeatedBy after
     * the battle: 0, 3, 4, 2, 6, 5 and 7 for chapters 0 to 6.
     */
    private void startBattle()
    {
        // If part is not 0, the ids keep whatever values an earlier battle left in these static
        // fields.
        switch(part)
        {
        case 0: // '\0'
            switch(chapter)
            {
            case 0: // '\0'
                // playerId is 1 in every chapter except 1 and 2, where it is 0.
                GameScreen2.playerId = 1;
                GameScreen2.enemyId = 0;
                break;

            case 1: // '\001'
                GameScreen2.playerId = 0;
                GameScreen2.enemyId = 3;
                break;

            case 2: // '\002'
                GameScreen2.playerId = 0;
                GameScreen2.enemyId = 4;
                break;

            case 3: // '\003'
                GameScreen2.playerId = 1;
                GameScreen2.enemyId = 2;
                break;

            case 4: // '\004'
                GameScreen2.playerId = 1;
                GameScreen2.enemyId = 6;
                break;

            case 5: // '\005'
                GameScreen2.playerId = 1;
                GameScreen2.enemyId = 5;
                break;

            case 6: // '\006'
                GameScreen2.playerId = 1;
                GameScreen2.enemyId = 7;
                break;
            }
            break;
        }
        // phase is held at 3 only while the stage is loaded and initialised, and set to 1 once
        // both calls return; the ids above are already in place when loadBattle() runs.
        GameCanvas.phase = 3;
        sceneState.loadBattle();
        // init() is called on sceneState.stage as it stands after loadBattle() has run, so the two
        // calls must stay in this order.
        sceneState.stage.init();
        GameCanvas.phase = 1;
    }

    /**
     * Draws one frame of the scene for the current part, chapter and step. It does not look at
     * beforeBattle, so an after-battle line at step n gets the same picture as the pre-battle line
     * at step n. Steps without a case draw nothing. Each drawn case ends the same way: a black
     * band from stage.groundY to the bottom of a 240 by 320 screen, then the text box in white at
     * x 10, one pixel below the band's top.
     */
    public final void render(Graphics gc)
    {
        switch(part)
        {
        case 0: // '\0'
            switch(chapter)
            {
            case 0: // '\0'
                // The pan starts on the first frame with step above 3: scrollCamera() jumps
                // scrollX to the stage's right end and then eases it back toward 0, so earlier
                // steps that draw the stage use whatever scrollX it had before.
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Steps 0, 2 and 3 show the still background; step 1 between them shows the stage.
                case 0: // '\0'
                case 2: // '\002'
                case 3: // '\003'
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image's top-left
                    // corner sits at the screen origin.
                    gc.drawImage(background, 0, 0, 20);
                    gc.setColor(0);
                    // The band height is 320 minus groundY; with groundY at 250, for example, it
                    // covers rows 250 to 319, a 70 pixel strip.
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    // The fill must use black and the text is drawn only after white is set;
                    // swapping these two colour calls would paint the band white.
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 1: // '\001'
                    // Step 1 shows the stage in place of the still background, with no sprites.
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    // Pose and mode are set on every frame this step is drawn, each time before
                    // the slide draws the sprite.
                    leftSprite.setPose(2);
                    leftSprite.setMode(2);
                    // leftOffset keeps counting from its last value, so at step 5 slideLeftOut()
                    // reverses this same slide rather than starting fresh.
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 5: // '\005'
                    sceneState.stage.draw(gc);
                    // Both slides run in one frame, so the left portrait leaves while the right
                    // one enters; each has its own timer and offset.
                    slideLeftOut(gc);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 6: // '\006'
                    sceneState.stage.draw(gc);
                    slideRightOut(gc);
                    // The left sprite comes back at step 6 with pose 0 in place of the pose 2 it
                    // had at step 4.
                    leftSprite.setPose(0);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    // Steps 7 and 8 share one picture, so a second line plays with the sprites
                    // already in place.
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 1: // '\001'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Chapter 1 shows the still background at steps 0 and 2 and the stage at step 1.
                case 0: // '\0'
                case 2: // '\002'
                    gc.drawImage(background, 0, 0, 20);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 1: // '\001'
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 3: // '\003'
                    sceneState.stage.draw(gc);
                    // The right sprite enters at step 3 here, one step earlier than the first
                    // sprite does in chapter 0.
                    rightSprite.setPose(0);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    slideRightOut(gc);
                    // Only the mode is set at this step, with no setPose call before the slide.
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 5: // '\005'
                    sceneState.stage.draw(gc);
                    // Calling slideLeftIn() again after step 4 keeps the sprite parked: once
                    // leftOffset times 15 reaches the sprite width the offset stops rising.
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    // game.setup(0, 4, 5) sits inside the draw path, so it runs again on every
                    // frame this step is shown, after the text box has drawn.
                    game.setup(0, 4, 5);
                    return;

                // Step 6 changes the left sprite's pose to 3 while it stays on screen; step 7 just
                // keeps it there.
                case 6: // '\006'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(3);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                    sceneState.stage.draw(gc);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(1);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    // The right sprite enters and the left leaves in the same frame, the reverse
                    // of step 4.
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 2: // '\002'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Chapter 2 keeps the still background for its first three lines.
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                    gc.drawImage(background, 0, 0, 20);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 3: // '\003'
                    sceneState.stage.draw(gc);
                    // The mid sprite gets a pose here but no setMode call.
                    midSprite.setPose(0);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 5: // '\005'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(1);
                    slideRightIn(gc);
                    midSprite.setPose(1);
                    // Pose 1 is set on the mid sprite before it slides out, so it leaves in a
                    // different pose from the one it entered with.
                    slideMidOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 6: // '\006'
                    sceneState.stage.draw(gc);
                    // Step 6 shows the stage alone; sprites that slid in earlier are simply not
                    // drawn.
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                    // Step 7 blacks out the whole screen rather than only the band; the stage is
                    // not drawn, while scrollCamera() above still moves scrollX because step is
                    // above 3.
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    gc.setColor(0xffffff);
                    // The text box keeps its usual place at groundY + 1 even though no band edge
                    // is drawn there.
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(0);
                    leftSprite.setMode(2);
                    // The left sprite has not moved in this chapter before step 8, so if leftTimer
                    // is still 0 the first frame here only records the time and draws nothing.
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 9: // '\t'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 10: // '\n'
                    sceneState.stage.draw(gc);
                    // Steps 9 to 11 swap left and right back and forth using the same two offsets,
                    // so each exit starts from where the entry stopped.
                    slideRightOut(gc);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 11: // '\013'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 3: // '\003'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Chapter 3 opens with the same layout as chapter 0: background, stage at step 1,
                // background again.
                case 0: // '\0'
                case 2: // '\002'
                case 3: // '\003'
                    gc.drawImage(background, 0, 0, 20);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 1: // '\001'
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    // The mid sprite enters in pose 1 with mode 2 at step 4.
                    midSprite.setPose(1);
                    midSprite.setMode(2);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 5: // '\005'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    // slideMidOut() returns without drawing once midOffset reaches 0, so the mid
                    // sprite disappears when its exit finishes.
                    slideMidOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // Step 6 brings the left sprite in as the right one leaves; step 7 reverses that
                // with the right sprite in pose 2.
                case 6: // '\006'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(0);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    slideRightOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(2);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    slideLeftIn(gc);
                    slideRightOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    // As in chapter 1, step 5, setup(0, 4, 5) runs on each frame this step is
                    // drawn.
                    game.setup(0, 4, 5);
                    return;

                case 9: // '\t'
                    sceneState.stage.draw(gc);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 10: // '\n'
                    sceneState.stage.draw(gc);
                    // Step 10 brings the right sprite back while the mid sprite leaves.
                    slideMidOut(gc);
                    rightSprite.setPose(0);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 4: // '\004'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Chapter 4 opens on a fully black screen for two lines; neither the background
                // nor the stage is drawn.
                case 0: // '\0'
                case 1: // '\001'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 2: // '\002'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    rightSprite.setMode(2);
                    // Step 3 keeps calling slideRightIn() without pose changes, so the sprite
                    // finishes or holds its entry from step 2.
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 3: // '\003'
                    sceneState.stage.draw(gc);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // The last pre-battle picture of chapter 4 swaps the right sprite for the left
                // one.
                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    slideRightOut(gc);
                    leftSprite.setPose(0);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 5: // '\005'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                // Chapter 5 shows the background only at step 0, then black screens until the
                // stage appears at step 7.
                case 0: // '\0'
                    gc.drawImage(background, 0, 0, 20);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 1: // '\001'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    midSprite.setPose(0);
                    // Here the mid sprite slides in over a black screen, drawn after the fill and
                    // before the white text.
                    slideMidIn(gc);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // Steps 2 to 4 show only black and text; midOffset keeps its value, so step 5's
                // slideMidIn() resumes where step 1 left it.
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 5: // '\005'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    slideMidIn(gc);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 6: // '\006'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    // Step 6 takes the mid sprite off the black screen before step 7 shows the
                    // stage.
                    slideMidOut(gc);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 9: // '\t'
                    sceneState.stage.draw(gc);
                    // Steps 8, 9, 11 and 12 switch the right sprite between poses 0 and 1 while it
                    // stays on screen.
                    rightSprite.setPose(1);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 10: // '\n'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(2);
                    leftSprite.setMode(2);
                    // Step 10 swaps the right sprite for the left one; step 11 swaps them back.
                    slideLeftIn(gc);
                    slideRightOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 11: // '\013'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 12: // '\f'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(1);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // Step 13 ends chapter 5's pre-battle pictures with the left sprite returning as
                // the right one leaves.
                case 13: // '\r'
                    sceneState.stage.draw(gc);
                    slideRightOut(gc);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;

            case 6: // '\006'
                if(step > 3)
                    scrollCamera();
                switch(step)
                {
                case 0: // '\0'
                case 1: // '\001'
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 2: // '\002'
                    // After two black lines, chapter 6 brings in the stage with the right sprite.
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(0);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 3: // '\003'
                    sceneState.stage.draw(gc);
                    // Step 3 sends the right sprite off, leaving the stage bare for step 4's mid
                    // sprite.
                    slideRightOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 4: // '\004'
                    sceneState.stage.draw(gc);
                    // The mid sprite is re-posed between 2 and 1 across steps 4, 7, 9 and 12 while
                    // it moves in and out.
                    midSprite.setPose(2);
                    midSprite.setMode(2);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // Left and mid sprites can both be drawn here: the mid sprite parked at step 4 and
                // the left one entering now both end at x = 240 - w/2.
                case 5: // '\005'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(1);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 6: // '\006'
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 7: // '\007'
                    sceneState.stage.draw(gc);
                    midSprite.setPose(2);
                    midSprite.setMode(2);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 8: // '\b'
                    sceneState.stage.draw(gc);
                    // No pose is set at step 8, so the right sprite keeps the pose 0 it was given
                    // at step 2.
                    slideRightIn(gc);
                    slideMidOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 9: // '\t'
                    sceneState.stage.draw(gc);
                    midSprite.setPose(1);
                    midSprite.setMode(2);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 10: // '\n'
                    sceneState.stage.draw(gc);
                    leftSprite.setPose(0);
                    leftSprite.setMode(2);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 11: // '\013'
                    sceneState.stage.draw(gc);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 12: // '\f'
                    sceneState.stage.draw(gc);
                    midSprite.setPose(1);
                    slideMidIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                // Step 13 draws only the stage; sprites parked earlier are left out, though their
                // offsets stay as they were.
                case 13: // '\r'
                    sceneState.stage.draw(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 14: // '\016'
                    sceneState.stage.draw(gc);
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 15: // '\017'
                    sceneState.stage.draw(gc);
                    rightSprite.setPose(2);
                    rightSprite.setMode(2);
                    slideRightIn(gc);
                    slideLeftOut(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;

                case 16: // '\020'
                    sceneState.stage.draw(gc);
                    // The last drawn step here is 16, matching the last line advance() shows
                    // before the battle starts at step 17.
                    slideLeftIn(gc);
                    gc.setColor(0);
                    gc.fillRect(0, sceneState.stage.groundY, 240, 320 - sceneState.stage.groundY);
                    gc.setColor(0xffffff);
                    textBox.draw(gc, 10, sceneState.stage.groundY + 1);
                    return;
                }
                break;
            }
            break;
        }
    }

    /**
     * Returns the scene to its starting values. It is called before each battle and before moving
     * on to the next chapter. It drops the background and sprite references, so loadAssets() has
     * to run again before render() can draw a sprite step.
     */
    public final void reset()
    {
        step = -1;
        midOffset = 0;
        rightOffset = 0;
        leftOffset = 0;
        // Zero timers mean the next slide call only records the time and draws nothing on that
        // frame.
        midTimer = 0L;
        rightTimer = 0L;
        leftTimer = 0L;
        now = 0L;
        // scrollTimer 0 also makes scrollCamera() recompute scrollSteps and jump scrollX to the
        // stage's right end on its next call.
        scrollTimer = 0L;
        scrollSteps = 0;
        defeatedBy = -1;
        beforeBattle = true;
        // Dropping these references lets the images be reclaimed by the collection requested
        // below, if nothing else holds them.
        background = null;
        midSprite = null;
        rightSprite = null;
        leftSprite = null;
        // clear() keeps the same TextBox object, which render() draws in every case.
        textBox.clear();
        // System.gc() only asks the VM to collect; it may return without freeing anything.
        System.gc();
    }

    /**
     * Moves on by one line. When beforeBattle is true it plays the chapter's pre-battle lines and
     * starts the battle after the last one. When it is false it plays the after-battle lines.
     * Steps past the last case return without doing anything, so extra calls are harmless.
     */
    public final void advance()
    {
        label0:
        {
            // The increment happens before any check, so calls past the last scripted step still
            // raise step even though nothing changes on screen.
            step++;
            // Jumps straight to the after-battle switch that follows the labelled block.
            if(!beforeBattle)
                break label0;
            switch(part)
            {
            case 0: // '\0'
                switch(chapter)
                {
                // Each chapter's pre-battle script ends on a different step: 9 for chapters 0 and
                // 1, 12 for 2, 11 for 3, 5 for 4, 14 for 5 and 17 for 6; render() has picture
                // cases for every step before that.
                case 0: // '\0'
                    switch(step)
                    {
                    // Step 0 is shown directly after loading, because loadAssets() ends with
                    // advance().
                    case 0: // '\0'
                        textBox.setText("Theo truen thuyet tren cac hanh tinh chua dung mot bi an...ve 7 vien ngoc rat quy..co the uoc gi duoc nay..");
                        return;

                    case 1: // '\001'
                        textBox.setText("Dai hoi thien ha de nhat vo dao la noi quy tuu cac vo si dinh cao khap the gioi..thi dau voi nhau de gianh lay danh vi cao nhat..");
                        return;

                    case 2: // '\002'
                        textBox.setText("Va nguoi chien thang do phai la nguoi co vo cong sieu pham..trong khap vu tru...");
                        return;

                    case 3: // '\003'
                        textBox.setText("Nguoi do phai dau ..va danh thang tat ca cac doi thu cua minh de tung buoc tien toi ngoi vo dich..");
                        return;

                    case 4: // '\004'
                        textBox.setText("GoHan:Cha ah..con muon tham gia dai hoi vo dao lan nay..");
                        return;

                    case 5: // '\005'
                        textBox.setText("GoKu: Con trai ..duoc ..neu nhu con co day du nang luc..");
                        return;

                    case 6: // '\006'
                        textBox.setText("GoHan: cha ah con da san sang...gio con cam thay minh rat manh... ");
                        return;

                    case 7: // '\007'
                        textBox.setText("GoKu: Duoc roi ta se cho con tham gia neu nhu con danh thang ta..");
                        return;

                    case 8: // '\b'
                        textBox.setText("GoKu: Khi giau dau voi ta con se tich luy duoc rat nhieu kinh nghiem chien dau ..con trai ah..bat dau nao..");
                        return;

                    case 9: // '\t'
                        // reset() must run before startBattle(). reset() sets step back to -1 and
                        // text mode back on, but it also clears the sprites, which the stage
                        // loading does not need.
                        reset();
                        startBattle();
                        // This break, unlike the returns above, falls out to the shared hand-off
                        // code below the switch.
                        break;

                    default:
                        return;
                    }
                    // selection chooses between two hand-offs: 0 sets gameState 2, prepares the
                    // stage, sets sleepMs 2 and renders at once; any other value only sets sleepMs
                    // 1.
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        // game.render() runs before advance() returns, after prepare() has been
                        // called on the new stage.
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    // A zero startTime lets the game restart its timing after the scene change.
                    game.startTime = 0L;
                    return;

                case 1: // '\001'
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("Va ho cung chinh la nhung nguoi bao ve hoa binh cua nhan loai..");
                        return;

                    case 1: // '\001'
                        textBox.setText("De chong lai nhung the luc den toi..lua dung ngoc rong de lam viec ac..");
                        return;

                    case 2: // '\002'
                        textBox.setText("Tren thien ha co mot ten rat doc ac la Fide..Han am muu cuop ngoc rong de lam ba chu the gioi..");
                        return;

                    case 3: // '\003'
                        textBox.setText("k31");
                        return;

                    case 4: // '\004'
                        textBox.setText("Fide..hay mau dau hang ta se cho mi mot con duong song...");
                        return;

                    case 5: // '\005'
                        textBox.setText("Goku:neu khong thi ta chi co the phai tieu diet mi cho hoa binh nhan loai..");
                        return;

                    case 6: // '\006'
                        textBox.setText("GoKu:Hay xem day do doc ac...\"phut chot Goku da hoa thanh mot sieuxayda suc manh phi pham\"");
                        return;

                    case 7: // '\007'
                        textBox.setText("Goku:Ta se trung tri mi do doc ac...");
                        return;

                    case 8: // '\b'
                        textBox.setText("Fide:Thang nhai con may lao....");
                        return;

                    case 9: // '\t'
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;

                case 2: // '\002'
                    switch(step)
                    {
                    case 0: // '\0'
                        // From here on the lines are short strings passed to setText() as they
                        // are; this class does not change them.
                        textBox.setText("k1");
                        return;

                    case 1: // '\001'
                        textBox.setText("k24");
                        return;

                    case 2: // '\002'
                        textBox.setText("k37");
                        return;

                    case 3: // '\003'
                        textBox.setText("k34");
                        return;

                    case 4: // '\004'
                        textBox.setText("k13");
                        return;

                    case 5: // '\005'
                        textBox.setText("k137");
                        return;

                    case 6: // '\006'
                        textBox.setText("k35");
                        return;

                    case 7: // '\007'
                        textBox.setText("k18");
                        return;

                    case 8: // '\b'
                        textBox.setText("k55");
                        return;

                    case 9: // '\t'
                        textBox.setText("k135");
                        return;

                    case 10: // '\n'
                        textBox.setText("k41");
                        return;

                    case 11: // '\013'
                        textBox.setText("k134");
                        return;

                    case 12: // '\f'
                        // Step 12 starts chapter 2's battle through the same sequence as chapter
                        // 0.
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;

                case 3: // '\003'
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k2");
                        return;

                    case 1: // '\001'
                        textBox.setText("k11");
                        return;

                    case 2: // '\002'
                        textBox.setText("k8");
                        return;

                    case 3: // '\003'
                        textBox.setText("k132");
                        return;

                    case 4: // '\004'
                        textBox.setText("k47");
                        return;

                    case 5: // '\005'
                        textBox.setText("k104");
                        return;

                    case 6: // '\006'
                        textBox.setText("k84");
                        return;

                    case 7: // '\007'
                        textBox.setText("k99");
                        return;

                    case 8: // '\b'
                        textBox.setText("k86");
                        return;

                    case 9: // '\t'
                        textBox.setText("k42");
                        return;

                    case 10: // '\n'
                        textBox.setText("k101");
                        return;

                    case 11: // '\013'
                        // Chapter 3 starts its battle at step 11.
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;

                case 4: // '\004'
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k92");
                        return;

                    case 1: // '\001'
                        textBox.setText("k60");
                        return;

                    case 2: // '\002'
                        textBox.setText("k102");
                        return;

                    case 3: // '\003'
                        textBox.setText("k95");
                        return;

                    case 4: // '\004'
                        textBox.setText("k77");
                        return;

                    case 5: // '\005'
                        // Chapter 4 has the shortest pre-battle script and starts its battle at
                        // step 5.
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;

                case 5: // '\005'
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k63");
                        return;

                    case 1: // '\001'
                        textBox.setText("k108");
                        return;

                    case 2: // '\002'
                        textBox.setText("k106");
                        return;

                    case 3: // '\003'
                        textBox.setText("k26");
                        return;

                    case 4: // '\004'
                        textBox.setText("k107");
                        return;

                    case 5: // '\005'
                        textBox.setText("k128");
                        return;

                    case 6: // '\006'
                        textBox.setText("k111");
                        return;

                    case 7: // '\007'
                        textBox.setText("k61");
                        return;

                    case 8: // '\b'
                        textBox.setText("k143");
                        return;

                    case 9: // '\t'
                        textBox.setText("k142");
                        return;

                    case 10: // '\n'
                        textBox.setText("k69");
                        return;

                    case 11: // '\013'
                        textBox.setText("k149");
                        return;

                    case 12: // '\f'
                        textBox.setText("k148");
                        return;

                    case 13: // '\r'
                        textBox.setText("k88");
                        return;

                    case 14: // '\016'
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;

                case 6: // '\006'
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k9");
                        return;

                    case 1: // '\001'
                        textBox.setText("k17");
                        return;

                    case 2: // '\002'
                        textBox.setText("k123");
                        return;

                    case 3: // '\003'
                        textBox.setText("k112");
                        return;

                    case 4: // '\004'
                        textBox.setText("k139");
                        return;

                    case 5: // '\005'
                        textBox.setText("k59");
                        return;

                    case 6: // '\006'
                        textBox.setText("k114");
                        return;

                    case 7: // '\007'
                        textBox.setText("k145");
                        return;

                    case 8: // '\b'
                        textBox.setText("k122");
                        return;

                    case 9: // '\t'
                        textBox.setText("k140");
                        return;

                    case 10: // '\n'
                        textBox.setText("k66");
                        return;

                    case 11: // '\013'
                        textBox.setText("k83");
                        return;

                    case 12: // '\f'
                        textBox.setText("k141");
                        return;

                    case 13: // '\r'
                        textBox.setText("k6");
                        return;

                    case 14: // '\016'
                        textBox.setText("k67");
                        return;

                    case 15: // '\017'
                        textBox.setText("k117");
                        return;

                    case 16: // '\020'
                        textBox.setText("k74");
                        return;

                    case 17: // '\021'
                        // Chapter 6 starts its battle at step 17, its longest pre-battle script.
                        reset();
                        startBattle();
                        break;

                    default:
                        return;
                    }
                    if(GameBase.selection == 0)
                    {
                        GameBase.gameState = 2;
                        sceneState.stage.prepare();
                        GameBase.sleepMs = 2;
                        game.render();
                    } else
                    {
                        GameBase.sleepMs = 1;
                    }
                    game.startTime = 0L;
                    return;
                }
                break;
            }
            // Reached when part is not 0 or chapter is outside 0 to 6: step has still been raised,
            // but no text changes.
            return;
        }
        // After-battle script. Unlike the pre-battle path, its rematch and chapter-end steps do
        // not read GameBase.selection.
        switch(part)
        {
        case 0: // '\0'
            switch(chapter)
            {
            case 0: // '\0'
                // defeatedBy is compared with the chapter's enemyId from startBattle(). When they
                // match, two short lines play and then the same battle restarts. Any other value
                // plays the long closing dialogue and then moves to the next chapter.
                if(defeatedBy == 0)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("GoHan:Bo manh qua con khong danh lai..");
                        return;

                    case 1: // '\001'
                        textBox.setText("GoKu:Co gang len con trai..");
                        return;

                    case 2: // '\002'
                        // reset() sets beforeBattle back to true and defeatedBy to -1, so the
                        // result of the restarted fight has to be written into both fields again
                        // before advance() takes the after-battle branch.
                        reset();
                        startBattle();
                        // The rematch always uses sleepMs 1 and skips the stage.prepare() and
                        // game.render() calls made on the selection 0 pre-battle path.
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    // Steps above 2 in the losing branch do nothing.
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("GoHan:Bo thay con trai bo da du manh chua..");
                    return;

                case 1: // '\001'
                    textBox.setText("GoKu:Duoc lam con trai khong ngo con lai tien bo nhanh nhu vay..");
                    return;

                case 2: // '\002'
                    textBox.setText("GoHan:Con co the tham du dai hoi roi chu..");
                    return;

                case 3: // '\003'
                    textBox.setText("GoKu:Chua dau con trai ah..con phai ren luyen nhieu them nua..");
                    return;

                case 4: // '\004'
                    textBox.setText("GoKu cam thay Gohan con trai minh da tien bo nhanh chong..");
                    return;

                case 5: // '\005'
                    textBox.setText("Gohan xung dang la mot vo si.... xada...Goku rat hanh dien ve con trai minh..");
                    return;

                case 6: // '\006'
                    // reset() runs first and then nextChapter(); the sprites are already cleared
                    // when chapter changes, so loadAssets() has to be called for the new chapter
                    // before its scenes draw.
                    reset();
                    game.startTime = 0L;
                    // For chapter 6 this does not raise chapter; see nextChapter().
                    nextChapter();
                    return;
                }
                break;

            case 1: // '\001'
                // Chapter 1 checks 3, the enemyId startBattle() sets for it; each later chapter
                // checks its own enemyId in the same way.
                if(defeatedBy == 3)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k40");
                        return;

                    case 1: // '\001'
                        textBox.setText("k29");
                        return;

                    case 2: // '\002'
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k33");
                    return;

                case 1: // '\001'
                    textBox.setText("k21");
                    return;

                case 2: // '\002'
                    textBox.setText("k27");
                    return;

                case 3: // '\003'
                    textBox.setText("k28");
                    return;

                case 4: // '\004'
                    textBox.setText("k32");
                    // isOver is true only while step 4's line is current; step 5 sets it back to
                    // false before setting its own line.
                    GameBase.isOver = true;
                    return;

                case 5: // '\005'
                    GameBase.isOver = false;
                    textBox.setText("k153");
                    return;

                case 6: // '\006'
                    textBox.setText("k16");
                    return;

                case 7: // '\007'
                    textBox.setText("k15");
                    return;

                case 8: // '\b'
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;

            case 2: // '\002'
                if(defeatedBy == 4)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k57");
                        return;

                    case 1: // '\001'
                        textBox.setText("k136");
                        return;

                    case 2: // '\002'
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k133");
                    return;

                case 1: // '\001'
                    textBox.setText("k138");
                    return;

                case 2: // '\002'
                    textBox.setText("k93");
                    return;

                case 3: // '\003'
                    textBox.setText("k152");
                    return;

                case 4: // '\004'
                    textBox.setText("k56");
                    return;

                case 5: // '\005'
                    // Chapter 2's closing script is five lines long; step 5 moves on.
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;

            case 3: // '\003'
                if(defeatedBy == 2)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k87");
                        return;

                    case 1: // '\001'
                        textBox.setText("k103");
                        return;

                    case 2: // '\002'
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k96");
                    return;

                case 1: // '\001'
                    textBox.setText("k62");
                    return;

                case 2: // '\002'
                    textBox.setText("k14");
                    return;

                case 3: // '\003'
                    textBox.setText("k78");
                    return;

                case 4: // '\004'
                    textBox.setText("k44");
                    return;

                case 5: // '\005'
                    textBox.setText("k49");
                    return;

                case 6: // '\006'
                    textBox.setText("k75");
                    return;

                case 7: // '\007'
                    textBox.setText("k46");
                    return;

                case 8: // '\b'
                    textBox.setText("k82");
                    return;

                case 9: // '\t'
                    textBox.setText("k90");
                    return;

                case 10: // '\n'
                    textBox.setText("k38");
                    return;

                case 11: // '\013'
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;

            case 4: // '\004'
                if(defeatedBy == 6)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k68");
                        return;

                    case 1: // '\001'
                        textBox.setText("k105");
                        return;

                    case 2: // '\002'
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k97");
                    return;

                case 1: // '\001'
                    textBox.setText("k58");
                    return;

                case 2: // '\002'
                    textBox.setText("k100");
                    return;

                case 3: // '\003'
                    textBox.setText("k98");
                    return;

                case 4: // '\004'
                    textBox.setText("k94");
                    return;

                case 5: // '\005'
                    textBox.setText("k10");
                    return;

                case 6: // '\006'
                    textBox.setText("k19");
                    return;

                case 7: // '\007'
                    textBox.setText("k22");
                    return;

                case 8: // '\b'
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;

            case 5: // '\005'
                if(defeatedBy == 5)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k91");
                        return;

                    case 1: // '\001'
                        textBox.setText("k147");
                        return;

                    case 2: // '\002'
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k150");
                    return;

                case 1: // '\001'
                    textBox.setText("k146");
                    return;

                case 2: // '\002'
                    textBox.setText("k85");
                    return;

                case 3: // '\003'
                    // Chapter 5 has the shortest closing script: three lines, then step 3 moves
                    // on.
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;

            case 6: // '\006'
                if(defeatedBy == 7)
                {
                    switch(step)
                    {
                    case 0: // '\0'
                        textBox.setText("k72");
                        return;

                    case 1: // '\001'
                        textBox.setText("k131");
                        return;

                    case 2: // '\002'
                        // The rematch in the last chapter goes through the same reset() and
                        // startBattle() pair as the other chapters.
                        reset();
                        startBattle();
                        GameBase.sleepMs = 1;
                        game.startTime = 0L;
                        break;
                    }
                    return;
                }
                switch(step)
                {
                case 0: // '\0'
                    textBox.setText("k20");
                    return;

                case 1: // '\001'
                    textBox.setText("k12");
                    return;

                case 2: // '\002'
                    textBox.setText("k118");
                    return;

                case 3: // '\003'
                    textBox.setText("k115");
                    return;

                case 4: // '\004'
                    textBox.setText("k110");
                    return;

                case 5: // '\005'
                    textBox.setText("k121");
                    return;

                case 6: // '\006'
                    textBox.setText("k125");
                    return;

                case 7: // '\007'
                    textBox.setText("k126");
                    return;

                case 8: // '\b'
                    textBox.setText("k80");
                    return;

                case 9: // '\t'
                    textBox.setText("k70");
                    return;

                case 10: // '\n'
                    textBox.setText("k1024");
                    return;

                case 11: // '\013'
                    textBox.setText("k89");
                    return;

                case 12: // '\f'
                    textBox.setText("k1027");
                    return;

                case 13: // '\r'
                    textBox.setText("k129");
                    return;

                case 14: // '\016'
                    textBox.setText("k130");
                    return;

                case 15: // '\017'
                    textBox.setText("k120");
                    return;

                case 16: // '\020'
                    textBox.setText("k116");
                    return;

                case 17: // '\021'
                    textBox.setText("k81");
                    return;

                case 18: // '\022'
                    textBox.setText("k113");
                    return;

                case 19: // '\023'
                    // Chapter 6 closes after 19 lines; nextChapter() then switches the screen
                    // instead of saving.
                    reset();
                    game.startTime = 0L;
                    nextChapter();
                    return;
                }
                break;
            }
            break;
        }
    }

    /**
     * Ends the current chapter. After chapter 6 it switches the canvas to screen 0, saves nothing
     * and leaves chapter at 6. For chapters 0 to 5 it calls trySelect, raises chapter and saves
     * part and the new chapter; finishing chapter 2, for example, saves chapter 3.
     */
    private void nextChapter()
    {
        if(chapter == 6)
        {
            GameCanvas.setScreen(0);
            return;
        } else
        {
            // trySelect receives gameState and runs before chapter is raised, so anything it reads
            // from chapter still sees the finished one.
            game.trySelect(GameBase.gameState);
            chapter++;
            // SaveData receives the raised chapter, so the stored chapter is the one about to be
            // played.
            SaveData.part = part;
            SaveData.chapter = chapter;
            SaveData.save();
            return;
        }
    }

    // Moves the left sprite in from the right edge, one 15px step every 60 ms.
    public final void slideLeftIn(Graphics gc)
    {
        // Each slide updates the shared "now" field and then uses it.
        now = Clock.now();
        // A zero timer means this sprite has not started moving: the first call only records the
        // time and returns without drawing, so the sprite is missing for that one frame.
        if(leftTimer == 0L)
        {
            leftTimer = now;
            return;
        }
        // The gap must exceed 60 ms, not just reach it; a frame at exactly 60 ms waits for the
        // next.
        if(now - leftTimer > 60L)
        {
            // The offset stops rising once offset times 15 reaches the width; for a 100 px wide
            // sprite that is offset 7 (105 px).
            if(leftOffset * 15 < leftSprite.getWidth())
                leftOffset++;
            // The timer restarts on each tick even when the offset is already at its cap.
            leftTimer = now;
        }
        // While entering, x is 240 + w/2 - 15*offset; once fully in, x is fixed at 240 - w/2. For
        // w = 100: offset 0 gives 290, offset 3 gives 245, and at offset 7 the formula's 185 is
        // replaced by 190.
        leftSprite.draw(gc, leftOffset * 15 >= leftSprite.getWidth() ? 240 - leftSprite.getWidth() / 2 : (240 + leftSprite.getWidth() / 2) - leftOffset * 15, sceneState.stage.groundY);
    }

    // Moves the left sprite back out; stops drawing once it is fully off screen.
    public final void slideLeftOut(Graphics gc)
    {
        now = Clock.now();
        if(leftTimer == 0L)
        {
            leftTimer = now;
            return;
        }
        if(now - leftTimer > 60L)
        {
            // At offset 0 it returns before drawing and before restarting the timer, so every
            // later call in this step returns here too.
            if(leftOffset * 15 <= 0)
                return;
            leftOffset--;
            leftTimer = now;
        }
        // Same x as slideLeftIn(); with w = 100, dropping from offset 7 to 6 moves x from 190 to
        // 200, then 15 px further per tick.
        leftSprite.draw(gc, leftOffset * 15 >= leftSprite.getWidth() ? 240 - leftSprite.getWidth() / 2 : (240 + leftSprite.getWidth() / 2) - leftOffset * 15, sceneState.stage.groundY);
    }

    // Moves the right sprite in from the left edge, one 15px step every 60 ms.
    public final void slideRightIn(Graphics gc)
    {
        now = Clock.now();
        if(rightTimer == 0L)
        {
            rightTimer = now;
            return;
        }
        if(now - rightTimer > 60L)
        {
            // Mirrors slideLeftIn(): the offset counts up until 15 times it reaches the sprite
            // width.
            if(rightOffset * 15 < rightSprite.getWidth())
                rightOffset++;
            rightTimer = now;
        }
        // Entering from the left, x is 15*offset - w/2, held at w/2 once fully in; for w = 100,
        // offset 0 gives -50, offset 4 gives 10, and offset 7 is held at 50 instead of 55.
        rightSprite.draw(gc, rightOffset * 15 >= rightSprite.getWidth() ? rightSprite.getWidth() / 2 : -(rightSprite.getWidth() / 2) + rightOffset * 15, sceneState.stage.groundY);
    }

    // Moves the right sprite back out; stops drawing once it is fully off screen.
    public final void slideRightOut(Graphics gc)
    {
        now = Clock.now();
        if(rightTimer == 0L)
        {
            rightTimer = now;
            return;
        }
        if(now - rightTimer > 60L)
        {
            // Same stop rule as slideLeftOut(): at offset 0 nothing is drawn and the timer is left
            // alone.
            if(rightOffset * 15 <= 0)
                return;
            rightOffset--;
            rightTimer = now;
        }
        rightSprite.draw(gc, rightOffset * 15 >= rightSprite.getWidth() ? rightSprite.getWidth() / 2 : -(rightSprite.getWidth() / 2) + rightOffset * 15, sceneState.stage.groundY);
    }

    /**
     * Slides the mid sprite with the same 15 px, 60 ms rule and the same x formula as the left
     * sprite, so it enters from the right and parks at 240 - w/2, the spot the left sprite uses.
     */
    private void slideMidIn(Graphics gc)
    {
        now = Clock.now();
        if(midTimer == 0L)
        {
            midTimer = now;
            return;
        }
        if(now - midTimer > 60L)
        {
            if(midOffset * 15 < midSprite.getWidth())
                midOffset++;
            midTimer = now;
        }
        midSprite.draw(gc, midOffset * 15 >= midSprite.getWidth() ? 240 - midSprite.getWidth() / 2 : (240 + midSprite.getWidth() / 2) - midOffset * 15, sceneState.stage.groundY);
    }

    /**
     * Reverses slideMidIn() by one 15 px step per tick and, like the other exits, stops drawing at
     * offset 0.
     */
    private void slideMidOut(Graphics gc)
    {
        now = Clock.now();
        if(midTimer == 0L)
        {
            midTimer = now;
            return;
        }
        if(now - midTimer > 60L)
        {
            if(midOffset * 15 <= 0)
                return;
            midOffset--;
            midTimer = now;
        }
        midSprite.draw(gc, midOffset * 15 >= midSprite.getWidth() ? 240 - midSprite.getWidth() / 2 : (240 + midSprite.getWidth() / 2) - midOffset * 15, sceneState.stage.groundY);
    }

    // Pans the stage from its right end back to x = 0 in 5px steps every 150 ms.
    private void scrollCamera()
    {
        now = Clock.now();
        if(scrollTimer == 0L)
        {
            // On the first call the step count covers the whole pan in 5 px units plus one; a 400
            // px stage gives 1 + 160/5 = 33 steps, with scrollX starting at 160.
            scrollSteps = 1 + (sceneState.stage.width - 240) / 5;
            sceneState.stage.scrollX = sceneState.stage.width - 240;
            scrollTimer = now;
            return;
        }
        // Each tick needs more than 150 ms and at least one step left; at 0 steps the pan is over
        // and further calls only refresh now.
        if(now - scrollTimer > 150L && scrollSteps > 0)
        {
            scrollSteps--;
            // scrollX is steps times 5, capped at width - 240. For the 400 px stage the first tick
            // gives 32*5 = 160, the same as the start, then 155, 150 and so on down to 0 after 33
            // ticks, roughly five seconds.
            sceneState.stage.scrollX = scrollSteps * 5 <= sceneState.stage.width - 240 ? scrollSteps * 5 : sceneState.stage.width - 240;
            // When width is under 240 the start value is negative, and a tick only runs if width -
            // 240 is above -5. Width 237, for example, gives (-3)/5 = 0 in Java and so one step;
            // that tick computes scrollX = -3, and this clamp lifts it to 0.
            if(sceneState.stage.scrollX < 0)
                sceneState.stage.scrollX = 0;
            scrollTimer = now;
        }
    }

    /**
     * Still background for the steps that call drawImage; null until loadAssets() and again after
     * reset().
     */
    public Image background;
    /**
     * Drawn only by slideLeftIn() and slideLeftOut(); null until loadAssets().
     */
    public TesSprite leftSprite;
    public TesSprite rightSprite;
    /**
     * Loaded only in chapters 2, 3, 5 and 6.
     */
    public TesSprite midSprite;
    /**
     * Static, so it is shared by every instance and kept across reset(); it defaults to 0, the
     * only part with content.
     */
    public static int part;
    /**
     * Static chapter index from 0 to 6; raised by nextChapter() and written to SaveData together
     * with part.
     */
    public static int chapter = 0;
    /**
     * Compared by the after-battle branch with the chapter's enemyId; reset() returns it to -1.
     */
    public int defeatedBy;
    public TextBox textBox;
    public GameBase game;
    /**
     * Selects which script advance() reads; reset() sets it to true.
     */
    public boolean beforeBattle;
    /**
     * Index of the current line, shared by advance() and render(); -1 means no line has been shown
     * yet.
     */
    public int step;
    /**
     * The game's screen taken at construction; it supplies the stage, the progress reports and
     * battle loading.
     */
    GameScreen2 sceneState;
    /**
     * Per-sprite slide clocks holding Clock.now() values; 0 means that slide has not started.
     */
    private long leftTimer;
    private long rightTimer;
    private long midTimer;
    private long scrollTimer;
    /**
     * Written at the start of each slide or pan call and read only within that same call.
     */
    private long now;
    /**
     * Slide positions counted in 15 px units; changing step does not reset them, only reset()
     * does.
     */
    private int leftOffset;
    private int rightOffset;
    private int midOffset;
    /**
     * Pan ticks left for scrollCamera(); recomputed whenever scrollTimer is 0.
     */
    private int scrollSteps;
}
