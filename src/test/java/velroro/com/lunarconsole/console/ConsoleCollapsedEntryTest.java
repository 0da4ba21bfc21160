package velroro.com.lunarconsole.console;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConsoleCollapsedEntryTest {

    @Test
    public void collapsesAnEntryAndCountsItsRepeats() {
        ConsoleEntry entry = new ConsoleEntry((byte) 3, "Connection lost", "at Game.update()");
        entry.index = 7;

        ConsoleCollapsedEntry collapsed = new ConsoleCollapsedEntry(entry);
        collapsed.increaseCount();
        collapsed.increaseCount();

        assertEquals(3, collapsed.type);
        assertEquals("Connection lost", collapsed.message);
        assertEquals("at Game.update()", collapsed.stackTrace);
        assertEquals(-1, collapsed.index);
        assertEquals(3, collapsed.count);
    }
}
