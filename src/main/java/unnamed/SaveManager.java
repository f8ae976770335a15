/*
 * Runs a three-slot save menu backed by an MIDP record store. Record 1 holds the three slot
 * captions as UTF strings and records 2 to 4 hold slot data, so slot n maps to record n + 2. Key
 * handling, painting and the per-frame update all branch on the static touchMode flag. In touch
 * mode, choosing a filled slot loads it and then leaves through onConfirm; otherwise, choosing a
 * slot saves to it, asking first before overwriting a filled one. The byte state is a step counter
 * shared by the key handlers, paint methods and update, while init opens the store and reads
 * captions before either flow runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Only one instance exists, built lazily by getInstance; the store handle and mode flags are
 * static, so the static onConfirm reaches menu state through that instance.
 */
public final class SaveManager{
   
    private Config cfg;
    /**
     * Selects what onConfirm does: 0 goes back to MenuScreen, 2 calls GameState.closeSaveMenu, 1
     * does nothing.
     */
    private static byte screen = 0;
    /**
     * True selects the load flow and false the save flow in onKey, paint and update.
     */
    private static boolean touchMode = true;
    private static SaveManager instance;
    /**
     * Step of the current flow. Save flow: 0 choosing, 1 overwrite prompt, 2 saving, 3 saved. Load
     * flow: 0 choosing, 1 message box shown.
     */
    private byte state;
    /**
     * Load flow only: true while a filled slot is being loaded, false when the box reports an
     * empty slot and waits for a key.
     */
    private boolean busy;
    /**
     * Tells update to run a load or save on its next pass; onConfirm on screen 0 also reads it to
     * choose between restarting the game and resetting the main menu.
     */
    private boolean pendingSave;
    /**
     * Set by saveSlot after its write attempt; update then moves state to 3.
     */
    private boolean saveDone;
     /**
      * Index of the highlighted slot, 0 to 2; the record id used is selector + 2.
      */
     private byte selector;
    /**
     * Scratch value rewritten for each slot as it is painted.
     */
    private int color;
    /**
     * Decremented before each check in update; from 0 the first decrement gives -1, which already
     * passes the <= 10 test, so the work runs on the first update after pendingSave is set.
     */
    private byte timer;
    public  Calendar calendar;
    public  Date date;
    /**
     * Indexes used: 0 header, 1 saving, 2 saved, 3 overwrite prompt, 4 nothing to load, 5 empty
     * caption, 6 loading.
     */
    private String[] labels;
    /**
     * Caption per slot; the starting string marks an empty slot and every emptiness check compares
     * against it. loadSlotNames replaces these from record 1 and saveSlot rewrites the caption of
     * the slot it saves.
     */
    private String[] slots;
    private static boolean storeOpen = false;
    private static RecordStore recordStore;

    private SaveManager()
    {
        state = 0;
        busy = false;
        pendingSave = false;
        saveDone = false;
        selector = 0;
        cfg = Config.getInstance();
        timer = 0;
        labels = (new String[] {
            "\u4E0A\u4E0B\u9009\u62E9\u6761\u76EE", "\u5B58\u50A8\u4E2D...", "\u5B58\u50A8\u6210\u529F", "\u786E\u5B9A\u8986\u76D6?", "\u65E0\u53EF\u7528\u5B58\u6863",
            "\u7A7A","\u8BFB\u53D6\u4E2D..."
        });
        slots = (new String[] {
            "\u7A7A", "\u7A7A", "\u7A7A"
        });
        calendar = Calendar.getInstance();
        // Fixed offset zone, so the timestamp in saveSlot's caption uses this offset rather than
        // the device default.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        date = new Date();
    }

    /**
     * onConfirm reads the static instance directly, so this must be called before any key or
     * update reaches it.
     */
    public static SaveManager getInstance()
    {
        if(instance == null)
            instance = new SaveManager();
        return instance;
    }

    /**
     * Returns the menu to its first step with slot 0 highlighted and all flags cleared; timer back
     * at 0 means the next pending action runs on the first update.
     */
    private void resetState()
    {
        timer = 0;
        state = 0;
        selector = 0;
        busy = false;
        pendingSave = false;
        saveDone = false;
    }

    /**
     * Leaves the store open after reading captions; update reopens it only when storeOpen is
     * false.
     */
    public final void init()
    {
        openStore();
        loadSlotNames();
    }

    public static void setTouchMode(boolean flag)
    {
        touchMode = flag;
    }

    public static void setScreen(byte value)
    {
        screen = value;
    }

    /**
     * Key codes 50, 56 and 53 are accepted alongside the GameConfig keys for up, down and select
     * in both handlers.
     */
    public final void onKey(int i)
    {
        if(touchMode)
        {
            handleKeyTouch(i);
            return;
        } else
        {
            handleKeyDirect(i);
            return;
        }
    }

    /**
     * Load flow keys: select on a filled slot sets busy and pendingSave and shows the loading box;
     * on an empty slot state 1 shows the no-save box until any key returns to state 0. Keys while
     * busy are ignored.
     */
    private void handleKeyTouch(int i)
    {
        switch(state)
        {
        default:
            return;

        case 0:
            if(i == GameConfig.keyUp || i == 50) //up
            {
                selector--;
                // Wraps upward: from 0 the decrement gives -1, so the highlight moves to slot 2.
                selector = selector <= -1 ? 3 - 1 : selector;
                return;
            }
            if(i == GameConfig.keyDown || i == 56) //down
            {
                selector++;
                // Wraps downward: from 2 the increment gives 3, so the highlight moves to slot 0.
                selector = selector >= 3 ? 0 : selector;
                return;
            }
            if(i == GameConfig.keySoftLeft || i == GameConfig.keyFire || i == 53) //select
            {
                if(!slots[selector].equals("\u7A7A"))
                {
                    busy = true;
                    pendingSave = true;
                } else
                {
                    busy = false;
                }
                state = 1;
                return;
            }
            // Back leaves the menu through onConfirm, which acts on the static screen value.
            if(i == GameConfig.keySoftRight) //back
            {
                onConfirm();
                return;
            }
            break;

        case 1:
            if(!busy)
            {
                state = 0;
                return;
            }
            break;
        }
    }

    /**
     * Save flow keys: a filled slot asks for confirmation in state 1, an empty slot goes straight
     * to state 2 with pendingSave set; update writes and moves to state 3, and any key there
     * resets the menu. Keys in state 2 are ignored while the save waits for update.
     */
    private void handleKeyDirect(int i) 
    {
        switch(state)
        {
            case 3:
                resetState();
                return;
                
            case 0:
                if(i == GameConfig.keyUp || i == 50) //up
                {
                    selector--;
                    selector = selector <= -1 ? 3 - 1 : selector;
                    return;
                }
                if(i == GameConfig.keyDown || i == 56) //down
                {
                    selector++;
                    selector = selector >= 3 ? 0 : selector;
                    return;
                }
            if(i == GameConfig.keySoftLeft || i == GameConfig.keyFire || i == 53) //select
            {
                if(!slots[selector].equals("\u7A7A"))
                {
                    state = 1;
                } else
                {
                    state = 2; //wait to save
                    pendingSave = true;
                }
                return;
            }
                if(i == GameConfig.keySoftRight) //back
                {
                    onConfirm();
                    break;
                }
                break;

            case 1:
                // Yes confirms the overwrite and queues the save; no returns to slot selection
                // without writing.
                if(i == GameConfig.keySoftLeft || i == GameConfig.keyFire || i == 53) //yes
                {
                    state = 2;
                    pendingSave = true;
                    return;
                } else if(i == GameConfig.keySoftRight) //no
                {
                    state = 0;
                    break;
                }
                break;

            case 2:
                return;

            default:
                break;
        }
    }

    /**
     * On screen 0, when pendingSave is set, as it is when update calls this after a load, it
     * resets this menu and restarts the game; otherwise it only resets the main menu.
     */
    private static void onConfirm()
    {
        switch(screen)
        {
        case 0:
            if(instance.pendingSave)
            {
                instance.resetState();
                MenuScreen.restartGame();
                return;
            } 
            MenuScreen.resetState();
            break;
            
        case 2:
            GameState.closeSaveMenu();
            break;
            
        case 1:
            break;
        }
    }

    /**
     * Draws the box, header, slot list and both soft keys on every call, then the overlay for the
     * current mode and state last so it sits on top.
     */
    public final void paint(Graphics g)
    {
        Drawing.fillBox(g, 72, 18, 176, 204);
        g.setFont(Fonts.menuFont);
        g.setColor(0xffffff);
        g.drawString(labels[0], GameConfig.centerX, 22, Graphics.TOP|Graphics.HCENTER);
        paintSlots(g);
        Drawing.drawLeftSoftKey(g, 75, 219, 245, 219);
        Drawing.drawRightSoftKey(g, 75, 219, 245, 219);
        if(touchMode)
        {
            paintSavePrompt(g);
            return;
        } else
        {
            paintMessage(g);
            return;
        }
    }

    private void paintSavePrompt(Graphics g)
    {
         // Only state 1 has an overlay in the load flow; busy picks the loading text over the
         // no-save text.
         switch(state)
        {
        case 0:
        default:
            break;
        case 1:
            if(!busy)
            {
                Drawing.fillBox(g, 100, 108, 120, 32);
                Drawing.drawTextInBox(g, labels[4], 0xff0000, 100, 108, 120, 32);
                return;
            } else
            {
                Drawing.fillBox(g, 100, 108, 120, 32);
                Drawing.drawTextInBox(g, labels[6], 0xff0000, 100, 108, 120, 32);
                return;
            }
        }
    }

    private void paintMessage(Graphics g)
    {
        // State 0 draws no overlay; state 1 adds its own soft keys inside the prompt box for the
        // yes or no choice.
        switch(state)
        {
        case 1:
            Drawing.fillBox(g, 100, 60, 120, 120);
            Drawing.drawTextInBox(g, labels[3], 0xff0000, 100, 60, 120, 98);
            Drawing.drawLeftSoftKey(g, 102, 178, 218, 178);
            Drawing.drawRightSoftKey(g, 102, 178, 218, 178);
            break;
        case 2:
            Drawing.fillBox(g, 100, 108, 120, 32);
            Drawing.drawTextInBox(g, labels[1], 0xff0000, 100, 108, 120, 32);
            break;
        case 3:
            Drawing.fillBox(g, 100, 108, 120, 32);
            Drawing.drawTextInBox(g, labels[2], 0xff0000, 100, 108, 120, 32);
            break;
        }
    }

    private void paintSlots(Graphics g)
    {
        g.setFont(Fonts.menuFont);
        for(byte slot = 0; slot < 3; slot++)
        {
            // Rows start at y 42 and step 52 px, so slots sit at 42, 94 and 146 with a 4 px gap
            // between 48 px frames.
            Drawing.drawFrame(g, 89, 42 + slot * 52, 142, 48);
            // The highlighted slot is drawn in red, the others in white.
            color = selector != slot ? 0xffffff : 0xff0000;
			if((slots[slot].equals("\u7A7A")))
				Drawing.drawTextInBox(g, labels[5], color, 89, 42 + slot*52, 142, 48);
			else 
				TextPainter.drawWrappedText(g, slots[slot], color, 91, 42 + slot*52, 142, 46);
        }

    }

    /**
     * Runs a pending action once per call. The load flow opens the store if needed, loads record
     * selector + 2, closes the store and leaves through onConfirm; the save flow writes the slot
     * and caption records, closes the store and clears pendingSave.
     */
    public final void update()
    {
        if(touchMode)
        {
            if(pendingSave)
            {
                if(--timer <= 10)
                {
                      if(!storeOpen)
                        openStore();
                        loadSlot(selector + 2);
                        closeStore();
                        onConfirm();
                        return;
                    
                }
            }
        } else
        {
            if(pendingSave)
            {
                if(--timer <= 10)
                {
                    if(!storeOpen)
                        openStore();
                    // Slot data goes to record selector + 2 first, then captions to record 1, so
                    // the caption saveSlot just built is stored in the same pass.
                    saveSlot(selector + 2);
                    saveSlotNames();
                    closeStore();
                    pendingSave = false;
                }
            }
            // saveDone stays set until a key in state 3 resets the menu, so the success message
            // shows right after a save.
            if(saveDone)
                state = 3;
            return;
        }
    }
    /**
     * Opens the store, creating it if absent; storeOpen becomes true only on success, and on
     * failure the exception is logged and recordStore keeps its previous value.
     */
    private static void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("SpicyRedCliff", true);
            storeOpen = true;
            return;
        } catch (RecordStoreFullException e) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } catch (RecordStoreException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }        
        Log.mark();
    }
    
    /**
     * Clears storeOpen only when closing succeeds, so update will reopen the store on its next
     * action.
     */
    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
            storeOpen = false;
            return;
        } catch (RecordStoreNotOpenException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } catch (RecordStoreException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }        
        Log.mark();
    }
    /**
     * Reads record 1 into the slot captions. A new store has no record 1, so the
     * InvalidRecordIDException branch adds four 1-byte records, which take ids 1 to 4 in a fresh
     * store, and then writes the default captions.
     */
    private void loadSlotNames()
    {
        byte[] data = null;
        byte id = 1;
        
        try {
            Log.print(" iam in loadinfo 1");
            data = recordStore.getRecord(id);
            Log.print(" iam in loadinfo 2");
        } catch (RecordStoreNotOpenException e1) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
            e1.printStackTrace();
            Log.mark();
        } catch (InvalidRecordIDException e1) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
            e1.printStackTrace();
            Log.mark();
            byte[] s = new byte[1];
             Log.print(" iam in loadinfo 3");
            try {
                // first run: create the slot name record and the three save records
                int add_id = recordStore.addRecord(s, 0, s.length);
                Log.printInt(add_id);

                 add_id = recordStore.addRecord(s, 0, s.length);
                Log.printInt(add_id);

                add_id = recordStore.addRecord(s, 0, s.length);
                Log.printInt(add_id);
                
                 add_id = recordStore.addRecord(s, 0, s.length);
                Log.printInt(add_id);
                
                // Replaces the 1-byte placeholder in record 1 with the three default captions, so
                // the next start reads them normally.
                saveSlotNames();
                return;
            } catch (RecordStoreNotOpenException e) {
                Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();

            } catch (RecordStoreFullException e) {
                Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();

            } catch (RecordStoreException e) {
                 Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
            }
            Log.mark();
            
            return;
        } catch (RecordStoreException e1) {
             Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
            e1.printStackTrace();
            Log.mark();
        }
        
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
            // writeUTF adds a 2-byte length per string, so a caption record from saveSlotNames is
            // at least 6 bytes; shorter data such as the 1-byte placeholder leaves the default
            // captions.
            if(data.length < 2){
               return;
            }
            // Reads exactly as many strings as slots holds, in order; saveSlotNames must write the
            // same count in the same order.
            for(byte index = 0; index < slots.length; index++)
                slots[index] = datainputstream.readUTF();

        }
        catch(IOException ioexception)
        {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioexception);
            ioexception.printStackTrace();
            Log.mark();
            return;
        } finally{
            try {
                bytearrayinputstream.close();
                datainputstream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                Log.print("IOException    ^^^^    " + ioexception);
            }
     
        }
        
    }

    /**
     * Restores game data from record i by handing one stream to four readers in turn; the order
     * GameState, PlayerReader, ItemReader, ProgressReader must match saveSlot's write order,
     * because each reader continues where the previous one stopped.
     */
    private static void loadSlot(int i)
    {
        DataInputStream datainputstream = null;
        ByteArrayInputStream bytearrayinputstream = null;

        byte[] buf= null;
          try
        {
           buf = recordStore.getRecord(i);
           bytearrayinputstream =  new ByteArrayInputStream(buf);
           datainputstream = new DataInputStream(bytearrayinputstream);
           
          GameState.load(datainputstream);
            PlayerReader.load(datainputstream);
            ItemReader.load(datainputstream);
            ProgressReader.load(datainputstream);
            return;
            
            
        } catch (RecordStoreNotOpenException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.mark();
        } catch (InvalidRecordIDException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.mark();
        } catch (RecordStoreException e) {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
            Log.mark();
        } catch (IOException e){
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();            
            Log.mark();
        } finally{ 
            try {
                bytearrayinputstream.close();
                datainputstream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                System.out.println("IOException ^^^^ " + ioexception);
            }
         
        }     
    }

    /**
     * Writes every caption as UTF into one buffer and replaces record 1 with it; the record must
     * already exist, which loadSlotNames ensures for a new store.
     */
    private void saveSlotNames()
    {
        byte[] flag = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);

        try
        {
            for(byte index = 0; index < slots.length; index++)
                dataoutputstream.writeUTF(slots[index]);

            dataoutputstream.flush();
            bytearrayoutputstream.flush();
            flag = bytearrayoutputstream.toByteArray();
        }
        catch(IOException ioexception)
        {
            Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioexception);
            ioexception.printStackTrace();
            Log.mark();
        }
        finally
        {
            try
            {
                dataoutputstream.close();
                bytearrayoutputstream.close();
            }
            catch(IOException ioexception1)
            {
                Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioexception1);
                ioexception1.printStackTrace();
                Log.mark();
            }
        }
        try {
            recordStore.setRecord(1, flag, 0, flag.length);
            return;
        } catch (RecordStoreNotOpenException e) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } catch (RecordStoreException e) {
           Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }        
        Log.mark();
    }

    /**
     * Serialises the game into record i, 2 to 4, and builds the caption of slot i - 2 from the
     * strings returned by GameState.save and PlayerReader.save plus a timestamp.
     */
    private void saveSlot(int i)
    {
        String s = null;
        saveDone = false;
        byte[] flag = null;

        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            s = GameState.save(dataoutputstream);
            s = s + PlayerReader.save(dataoutputstream);
            ItemReader.save(dataoutputstream);
            ProgressReader.save(dataoutputstream);
            dataoutputstream.flush();
            bytearrayoutputstream.flush();
            flag = bytearrayoutputstream.toByteArray();
            date.setTime(System.currentTimeMillis());
            calendar.setTime(date);
            // Calendar months are zero-based, hence + 1; minutes get a leading zero and hours do
            // not, so MONTH 2, DAY_OF_MONTH 5, HOUR_OF_DAY 9 and MINUTE 7 give "3.5_9:07".
            s = s + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + (calendar.get(Calendar.MINUTE) >= 10 ? "" : "0") + calendar.get(Calendar.MINUTE);
            // The caption changes only in memory here; it reaches the store when update then calls
            // saveSlotNames.
            slots[i - 2] = s;
            Log.print(" summ=" + slots[i - 2]);
            
        }
        catch(IOException ioexception)
        {
             Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioexception);
            ioexception.printStackTrace();
            Log.mark();
        }
        finally
        {
            try
            {
                dataoutputstream.close();
                bytearrayoutputstream.close();
            }
            catch(IOException ioexception1)
            {
                Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioexception1);
                ioexception1.printStackTrace();
                Log.mark();
            }
        }
        try
        {
           
            // setRecord replaces the whole record, so a longer earlier save leaves no trailing
            // bytes behind.
            recordStore.setRecord(i, flag, 0, flag.length);
            
            
                 Log.print(" iam here 9");
                }catch (RecordStoreNotOpenException e) {
                   Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                    e.printStackTrace();
                    Log.mark();
                } catch (RecordStoreFullException e) {
                   Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                   e.printStackTrace();
                    Log.mark();
                } catch (RecordStoreException e) {
                   Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                    e.printStackTrace();
                    Log.mark();
                }        
            // update sees this flag and switches state to 3 to show the success message.
            saveDone = true;
    }
}
