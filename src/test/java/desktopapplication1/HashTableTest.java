/*
 * Checks the hash table's round trip through HashTable.dat. Closing the window writes all of
 * GenerateMoves.hashTable, and constructing a DrawingPanel reads it back. The read leaves every
 * entry unused when the file is missing, holds a byte that is no entry type code, or is longer
 * than the table. Both tests use the one static table and the one file, which the second test
 * deletes at its end.
 */
package desktopapplication1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The hash table kept on disk, as HashTable.dat in the working directory.
 */
class HashTableTest {

    static final File dataFile = new File(System.getProperty("user.dir"), "HashTable.dat");

    @Test
    void closingTheWindowWritesTheTable() throws Exception {
        // The file is removed first, so the length checked below is that of the file this close
        // writes.
        dataFile.delete();
        JFrame frame = DesktopApplication1.CreateFrame();
        // EXIT_ON_CLOSE would end the JVM running the tests.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // keep the test's JVM
        DrawingPanel panel = (DrawingPanel) frame.getContentPane().getComponent(0);
        Global.opponent = 1;
        Global.timeDepth = 1;
        Global.depth = 3;
        panel.setSize(800, 640);
        TestBoards.Paint(panel);
        TestBoards.Drag(panel, "e2", "e4");
        // Waits for the depth-3 reply, so the search has finished with the table before it is
        // written.
        panel.cAT.join(60000);
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // 17 bytes per entry: 17 * 262144 = 4456448 bytes for the 2^18 entries.
        assertEquals(17L * Global.hashTableEntries, dataFile.length());
    }

    static void AssertEmpty() {
        for (HashTableElement e : GenerateMoves.hashTable) {
            assertEquals(HashTableElement.entryType.notUsed, e.hVType);
        }
    }

    @Test
    void startReadsTheTableBackOrStartsEmpty() throws IOException {
        HashTableElement[] table = GenerateMoves.hashTable;
        ReadAndWriteHashTable.reset(table);
        table[5].checkSum = 123456789L;
        table[5].depth = 3;
        table[5].val = -42;
        table[5].hVType = HashTableElement.entryType.lowerBound;
        table[table.length - 1].hVType = HashTableElement.entryType.exact;
        ReadAndWriteHashTable.writeHashTable(table);
        ReadAndWriteHashTable.reset(table);
        // Making a panel reads the file back into this same table.
        new DrawingPanel(Color.gray, new DrawRoutines());
        assertEquals(123456789L, table[5].checkSum);
        assertEquals(3, table[5].depth);
        assertEquals(-42, table[5].val);
        assertEquals(HashTableElement.entryType.lowerBound, table[5].hVType);
        assertEquals(HashTableElement.entryType.exact, table[table.length - 1].hVType);

        dataFile.delete(); // no file
        new DrawingPanel(Color.gray, new DrawRoutines());
        AssertEmpty();

        // Entry 5 is marked used again, so AssertEmpty proves the bad file cleared it.
        table[5].hVType = HashTableElement.entryType.exact;
        try (FileOutputStream out = new FileOutputStream(dataFile)) {
            out.write(new byte[17 * 4 - 1]);
            out.write(9); // no entry type has code 9
        }
        new DrawingPanel(Color.gray, new DrawRoutines());
        AssertEmpty();

        table[5].hVType = HashTableElement.entryType.exact;
        try (FileOutputStream out = new FileOutputStream(dataFile)) {
            out.write(new byte[17 * (table.length + 1)]); // one entry more than the table holds
        }
        new DrawingPanel(Color.gray, new DrawRoutines());
        AssertEmpty();
        // Reading leaves the file in place; it is removed here so no later run starts from it.
        assertTrue(dataFile.delete());
    }
}
