package desktopapplication1;

/**
 * One entry of the search's hash table.
 */
public class HashTableElement {
    enum entryType { exact, upperBound, lowerBound, notUsed }

    long checkSum = 0;
    int depth = 0;
    int val = 0;
    entryType hVType = entryType.notUsed;

    /**
     * Makes this an unused entry, as a new one is.
     */
    public void reset() {
        checkSum = 0;
        depth = 0;
        val = 0;
        hVType = entryType.notUsed;
    }
}
