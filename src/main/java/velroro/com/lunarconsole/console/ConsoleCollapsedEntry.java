/*
 * Wraps a copied console entry so repeated identical entries can be shown once with a count.
 */
package velroro.com.lunarconsole.console;

/**
 * ConsoleEntry合并表现
 */
public class ConsoleCollapsedEntry extends ConsoleEntry {

    /**
     * Starts at 1 because the entry passed to the constructor is the first occurrence.
     */
    public int count = 1;

    public ConsoleCollapsedEntry(ConsoleEntry entry) {
        super(entry.type, entry.message, entry.stackTrace);
        // -1 marks this entry as having no position of its own, unlike the source entry it copies.
        this.index = -1;
    }

    public void increaseCount() {
        ++count;
    }
}
