/*
 * Persists settings, one saved game, a five-entry score table and fourteen unlock flags in a MIDP
 * record store named "Divas". The game reads and writes the public fields directly. save() writes
 * four records: sound, vibration, the serialized state and the flags. load() reads them back, or,
 * when fewer than three records exist, restores defaults, calls the context's resetProgress and
 * saves at once. The state record is a fixed DataOutputStream sequence that deserialize must
 * mirror field for field. Every exception is swallowed, so a failed read can leave fields partly
 * updated.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveData {
    public int score;
    public boolean dirty;
    public boolean gameInProgress;
    public short highPoints;
    public short bonusPoints;
    public short timeLeft;
    public short pauseCount;
    public boolean soundDisabled;
    public boolean vibrationDisabled;
    public byte currentLevel;
    public String[] names;
    public int[] scores;
    public byte lives;
    public byte bombs;
    public byte stars;
    public byte combo;
    public byte rank;
    public byte speed;
    public byte health;
    public byte ammo;
    public byte shield;
    public byte coins;
    public byte keys;
    /**
     * Its dimensions are not stored in the record, so the array present at load time must have the
     * same shape as the one that was saved.
     */
    public byte[][] grid;
    public boolean extraFlag1;
    public boolean extraFlag2;
    public boolean extraFlag3;
    public boolean extraFlag4;
    public boolean extraFlag5;
    public boolean extraFlag6;
    public boolean extraFlag7;
    public boolean extraFlag8;
    public boolean extraFlag9;
    /**
     * Stored in record 4 as one byte per flag, separately from the state record.
     */
    public boolean[] unlocked;

    public GameContext context;

    /**
     * Names, scores and grid are not created here; reset() or deserialize() supplies names and
     * scores before serialize() can use them.
     */
    public SaveData(GameContext ctx) {
        score = 0;
        unlocked = new boolean[] {
            false, false, false, false, false, false, false,
            false, false, false, false, false, false, false
        };
        context = ctx;
    }

    /**
     * Layout is: int score, two booleans, four shorts in the order timeLeft, bonusPoints,
     * highPoints, pauseCount, then the level byte, five UTF names, five int scores, eleven counter
     * bytes, the grid row by row, and nine booleans. With the default one-letter names (3 bytes
     * each) and an 8x8 grid this gives 15+15+20+11+64+9 = 134 bytes. Any write failure, such as
     * fewer than five names, makes this return null.
     */
    private byte[] serialize() {
        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(score);
            dos.writeBoolean(gameInProgress);
            dos.writeBoolean(dirty);
            dos.writeShort(timeLeft);
            dos.writeShort(bonusPoints);
            dos.writeShort(highPoints);
            dos.writeShort(pauseCount);
            dos.writeByte(currentLevel);
            for (int i = 0; i < 5; i++) {
                dos.writeUTF(names[i]);
            }
            for (int i = 0; i < 5; i++) {
                dos.writeInt(scores[i]);
            }
            dos.writeByte(lives);
            dos.writeByte(bombs);
            dos.writeByte(stars);
            dos.writeByte(combo);
            dos.writeByte(rank);
            dos.writeByte(speed);
            dos.writeByte(health);
            dos.writeByte(ammo);
            dos.writeByte(shield);
            dos.writeByte(coins);
            dos.writeByte(keys);
            for (byte r = 0; r < grid.length; r++) {
                for (byte c = 0; c < grid[r].length; c++) {
                    dos.writeByte(grid[r][c]);
                }
            }
            dos.writeBoolean(extraFlag1);
            dos.writeBoolean(extraFlag2);
            dos.writeBoolean(extraFlag3);
            dos.writeBoolean(extraFlag4);
            dos.writeBoolean(extraFlag5);
            dos.writeBoolean(extraFlag6);
            dos.writeBoolean(extraFlag7);
            dos.writeBoolean(extraFlag8);
            dos.writeBoolean(extraFlag9);
            bytes = bos.toByteArray();
        } catch (Exception ex) {
        } finally {
            try { dos.close(); } catch (Exception ex) {}
            try { bos.close(); } catch (Exception ex) {}
        }
        return bytes;
    }

    /**
     * Reads back exactly the sequence serialize() writes; changing one side without the other
     * shifts every later field.
     */
    private void deserialize(byte[] bytes) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(bytes));
            score = dis.readInt();
            gameInProgress = dis.readBoolean();
            dirty = dis.readBoolean();
            timeLeft = dis.readShort();
            bonusPoints = dis.readShort();
            highPoints = dis.readShort();
            pauseCount = dis.readShort();
            currentLevel = dis.readByte();
            // Only indexes 0 to 4 are read, so entries 5 to 9 stay null here and zero in scores.
            names = new String[10];
            for (int i = 0; i < 5; i++) {
                names[i] = dis.readUTF();
            }
            scores = new int[10];
            for (int i = 0; i < 5; i++) {
                scores[i] = dis.readInt();
            }
            lives = dis.readByte();
            bombs = dis.readByte();
            stars = dis.readByte();
            combo = dis.readByte();
            rank = dis.readByte();
            speed = dis.readByte();
            health = dis.readByte();
            ammo = dis.readByte();
            shield = dis.readByte();
            coins = dis.readByte();
            keys = dis.readByte();
            // Runs after the eleven counters are read and before the grid bytes are copied into
            // the existing grid array in place.
            context.resetProgress();
            for (byte r = 0; r < grid.length; r++) {
                for (byte c = 0; c < grid[r].length; c++) {
                    grid[r][c] = dis.readByte();
                }
            }
            extraFlag1 = dis.readBoolean();
            extraFlag2 = dis.readBoolean();
            extraFlag3 = dis.readBoolean();
            extraFlag4 = dis.readBoolean();
            extraFlag5 = dis.readBoolean();
            extraFlag6 = dis.readBoolean();
            extraFlag7 = dis.readBoolean();
            extraFlag8 = dis.readBoolean();
            extraFlag9 = dis.readBoolean();
        } catch (Exception ex) {
        } finally {
            try { dis.close(); } catch (Exception ex) {}
        }
    }

    // true while the store has not yet been populated, so records are appended instead of overwritten
    public boolean useAddRecord;

    /**
     * On a fresh store addRecord ignores idx and takes the next id, starting at 1, so callers must
     * write records in the order 1, 2, 3, 4.
     */
    private void writeRecord(RecordStore rs, byte[] data, int idx) {
        try {
            if (useAddRecord) rs.addRecord(data, 0, data.length);
            else rs.setRecord(idx, data, 0, data.length);
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {}
    }

    /**
     * Each flag becomes one byte, 1 for true and 0 for false.
     */
    private void writeFlags(RecordStore rs, boolean[] flags, int count, int idx) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < count; i++) {
                dos.writeBoolean(flags[i]);
            }
            byte[] data = bos.toByteArray();
            if (useAddRecord) rs.addRecord(data, 0, data.length);
            else rs.setRecord(idx, data, 0, data.length);
        } catch (Exception ex) {}
    }

    /**
     * Starts from fourteen true values, so flags the record does not hold stay true. If a read
     * fails at index i, entries before i keep the stored values.
     */
    private static boolean[] readFlags(RecordStore rs, int count, int idx) {
        boolean[] flags = {
            true, true, true, true, true, true, true,
            true, true, true, true, true, true, true
        };
        try {
            byte[] data = rs.getRecord(idx);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            for (int i = 0; i < count; i++) {
                flags[i] = dis.readBoolean();
            }
            dis.close();
            bis.close();
        } catch (Exception ex) {}
        return flags;
    }

    /**
     * Always rewrites the game state as well as the settings and flags.
     */
    public final void save() {
        saveRecords(true);
    }

    // Records: 1 = sound setting, 2 = vibration setting, 3 = game state, 4 = unlocked flags
    private void saveRecords(boolean includeState) {
        // A single reusable byte: 1 means the feature is enabled, 0 means it is disabled.
        byte[] tmp = new byte[1];
        try {
            // The second argument creates the store if it does not exist yet.
            RecordStore rs = RecordStore.openRecordStore("Divas", true);
            int numRecords = rs.getNumRecords();
            // With 0 records, all four writes append and receive ids 1 to 4. With three or more
            // records, each write overwrites its fixed id.
            if (numRecords < 3) {
                useAddRecord = true;
            } else {
                useAddRecord = false;
            }
            if (soundDisabled) tmp[0] = 0;
            else tmp[0] = 1;
            writeRecord(rs, tmp, 1);
            if (vibrationDisabled) tmp[0] = 0;
            else tmp[0] = 1;
            writeRecord(rs, tmp, 2);
            if (includeState) {
                byte[] serialized = serialize();
                writeRecord(rs, serialized, 3);
            }
            writeFlags(rs, unlocked, unlocked.length, 4);
            rs.closeRecordStore();
        } catch (Exception ex) {}
    }

    /**
     * A store with fewer than three records is treated as new. Defaults are written straight away,
     * so the next load finds all four records.
     */
    public final void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Divas", true);
            int numRecords = rs.getNumRecords();
            if (numRecords < 3) {
                rs.closeRecordStore();
                reset();
                context.resetProgress();
                save();
            } else {
                byte[] data = rs.getRecord(1);
                // Any stored value other than 1 counts as disabled.
                if (data[0] == 1) soundDisabled = false;
                else soundDisabled = true;
                data = rs.getRecord(2);
                if (data[0] == 1) vibrationDisabled = false;
                else vibrationDisabled = true;
                data = rs.getRecord(3);
                deserialize(data);
                // Replaces unlocked with the fresh array from readFlags. The length passed in is
                // the old array's length, which is 14.
                unlocked = readFlags(rs, unlocked.length, 4);
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only reset() calls this, and dirty is itself written into the state record.
     */
    private void markDirty() {
        dirty = true;
    }

    /**
     * Resets only the settings, the score and the table of five names with descending scores 50
     * down to 10. Counters, the grid and the flags are left untouched.
     */
    private void reset() {
        markDirty();
        gameInProgress = false;
        score = 0;
        soundDisabled = false;
        vibrationDisabled = false;
        names = new String[5];
        scores = new int[5];
        names[0] = "A";
        names[1] = "M";
        names[2] = "S";
        names[3] = "X";
        names[4] = "Y";
        scores[0] = 50;
        scores[1] = 40;
        scores[2] = 30;
        scores[3] = 20;
        scores[4] = 10;
    }
}
