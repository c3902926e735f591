/*
 * Holds one sendQueue row plus two in-memory flags, authorized and toDelete, that decide what
 * happens to the entry. The static helpers split a list into entries still awaiting authorization
 * and entries to process, and can authorize a whole list. authorized starts from the stored
 * askForSend column, while later marks change only the flags. Entries can be passed between
 * Android components as Parcels.
 */
package it.ixdevex.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.ixdevex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SendQueue entry
 */
public class SendQueueEntry implements Parcelable {

    private long rowId;
    private long createdTime;
    private String fileName;
    private long lastElab;
    private int retryCount;
    private int askForSend;
    /**
     * Flipped by markAuthorized without touching askForSend, so an entry can show askForSend 0
     * together with isAuthorized true.
     */
    private boolean authorized;
    private boolean toDelete;


    public SendQueueEntry(long rowId, long createdTime, String fileName, long lastElab, int retryCount, int askForSend) {
        this.rowId = rowId;
        this.createdTime = createdTime;
        this.fileName = fileName;
        this.lastElab = lastElab;
        this.retryCount = retryCount;
        this.askForSend = askForSend;
        // Only the exact value 1 authorizes; 0, 2 or -1 all leave the entry unauthorized.
        this.authorized = askForSend == 1;
        this.toDelete = false;
    }

    public long getRowId() {
        return rowId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastElab() {
        return lastElab;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void markAuthorized() {
        this.authorized = true;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void markToDelete() {
        this.toDelete = true;
    }


    /**
     * Returns entries neither authorized nor marked for deletion; filterToSend returns exactly the
     * rest, so the two partition the list.
     */
    public static ArrayList<SendQueueEntry> filterUnauthorized(List<SendQueueEntry> queue) {

        ArrayList<SendQueueEntry> entries = new ArrayList<>();

        for (SendQueueEntry e : queue) {
            if (!e.authorized && !e.toDelete) {
                entries.add(e);
            }
        }

        return entries;
    }

    /**
     * Example: an unauthorized entry marked for deletion lands here, not in filterUnauthorized, so
     * deletions are handled in the same pass as sends.
     */
    public static ArrayList<SendQueueEntry> filterToSend(List<SendQueueEntry> queue) {

        ArrayList<SendQueueEntry> entries = new ArrayList<>();

        for (SendQueueEntry e : queue) {
            if (e.authorized || e.toDelete) {
                entries.add(e);
            }
        }

        return entries;
    }

    /**
     * Changes the given entries in place. Entries marked for deletion stay unauthorized but still
     * reach filterToSend through their toDelete flag.
     */
    public static void authorizeAll(List<SendQueueEntry> queue) {
        for (SendQueueEntry e : queue) {
            if (!e.isToDelete()) {
                e.markAuthorized();
            }
        }
    }


    // android.os.Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor. The
        // booleans travel as bytes 1 or 0 and read back as true when non-zero.
        dest.writeLong(rowId);
        dest.writeLong(createdTime);
        dest.writeString(fileName);
        dest.writeLong(lastElab);
        dest.writeInt(retryCount);
        dest.writeInt(askForSend);
        dest.writeByte((byte) (authorized ? 1 : 0));
        dest.writeByte((byte) (toDelete ? 1 : 0));
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator<SendQueueEntry> CREATOR
            = new Parcelable.Creator<SendQueueEntry>() {
        public SendQueueEntry createFromParcel(Parcel in) {
            return new SendQueueEntry(in);
        }

        public SendQueueEntry[] newArray(int size) {
            return new SendQueueEntry[size];
        }
    };

    // Constructor that rebuilds an entry from the values written to a Parcel
    public SendQueueEntry(Parcel in) {
        this.rowId = in.readLong();
        this.createdTime = in.readLong();
        this.fileName = in.readString();
        this.lastElab = in.readLong();
        this.retryCount = in.readInt();
        this.askForSend = in.readInt();
        this.authorized = in.readByte() != 0;
        this.toDelete = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // Arguments alternate between label and value.
        return StringUtils.toKeyValueString(
                "id", Long.toString(this.rowId),
                "createdTime", Long.toString(this.createdTime),
                "fileName", this.fileName,
                "lastElab", Long.toString(this.lastElab),
                "retryCnt", Integer.toString(this.retryCount),
                "askForSend", Integer.toString(this.askForSend),
                "isAuthorized", Boolean.toString(this.authorized),
                "isToDelete", Boolean.toString(this.toDelete));
    }
}
