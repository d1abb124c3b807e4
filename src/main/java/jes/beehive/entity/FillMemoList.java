/*
 * Bean of one memo row whose key columns come from FillMemoListKey; it adds the memo text and,
 * when a file is attached, the file's name and raw bytes.
 */
package jes.beehive.entity;

/**
 * A row of beehive_fill_memo_list: a memo with an optional attached file.
 */
public class FillMemoList extends FillMemoListKey {

    private String theMemo;
    private String fileName;
    /**
     * The getter returns this same array reference, and the setter stores the one it is given, so
     * changes by a caller show up here.
     */
    private byte[] theFile;

    public String getTheMemo() {
        return theMemo;
    }

    public void setTheMemo(String theMemo) {
        this.theMemo = theMemo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getTheFile() {
        return theFile;
    }

    public void setTheFile(byte[] theFile) {
        this.theFile = theFile;
    }
}
