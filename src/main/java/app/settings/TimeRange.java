/*
 * Plain holder for a labelled start and end, both zero when created.
 */
package app.settings;

public class TimeRange {
    public int start;
    public int end;
    public String label;

    public TimeRange() {
        this.start = 0;
        this.end = 0;
    }
}
