package com.mivimex.yoquan.module;

/**
 * One sort tab: its label, whether it has two directions, the sort codes of the two directions and
 * the code in use.
 */
public class ChoiceState {
    public String name;
    public boolean checked;
    public String first;
    public String second;
    public String current;

    public ChoiceState(String name, boolean checked, String first, String second) {
        this.name = name;
        this.checked = checked;
        this.first = first;
        this.second = second;
        // A new state starts on the first direction. first must not be null, because toggle calls
        // equals on current.
        this.current = first;
    }

    /** reset goes back to the first direction, otherwise the direction flips. */
    public void toggle(boolean reset) {
        // With first "a" and second "b", toggling gives a, b, a. toggle(true) gives "a" from
        // either direction.
        current = (reset || current.equals(second)) ? first : second;
    }
}
