/*
 * Prints "tellics" command lines to standard output. Its settings come from sda.ini, or from
 * ics.ini when sda.ini is absent, and a list of names is kept in ud.txt. printGreeting shows the
 * engine line and the name list, and setLastName stores a name and prints the start message.
 * addLastName prints the end message and owner and, when given a name, moves that name to the
 * front of the list, prints the list and rewrites ud.txt. The message, owner and channel strings
 * are set only by loadConfig, so the print methods depend on a config having been read.
 */
package jalbetro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TellicsConfig {
    public boolean enabled = false;
    private String engineName;
    private String ownerName;
    private String channelName;
    private String startMessage;
    private String endMessage;
    /**
     * Room for 50 names. savedCount counts the filled front slots, and maxSaved from the config
     * caps the list, with 0 turning it off.
     */
    private String[] savedNames = new String[50];
    private String lastName;
    private int savedCount;
    private int maxSaved;
    private int setNumber;

    /**
     * Both loads are best-effort: an unreadable or malformed file keeps the defaults (set 8, no
     * saved names). The config must load first because maxSaved decides whether names are read at
     * all.
     */
    public TellicsConfig(String version) {
        this.engineName = "" + version;
        this.savedCount = 0;
        this.maxSaved = 0;
        this.setNumber = 8;

        try {
            this.loadConfig();
        } catch (IOException | RuntimeException exception) {
        }

        try {
            this.loadSavedNames();
        } catch (IOException | RuntimeException exception) {
        }
    }

    private void loadSavedNames() throws IOException {
        if (this.maxSaved != 0) {
            BufferedReader reader = new BufferedReader(new FileReader("ud.txt"));

            String line;
            // Each line yields the text between its first '=' and its first '.', so "3=ann." gives
            // ann. A line without '.' or a 51st line throws, and the constructor keeps the names
            // read before it.
            while((line = reader.readLine()) != null) {
                // lines are written as "N=name."
                this.savedNames[this.savedCount] = line.substring(line.indexOf('=') + 1, line.indexOf('.'));
                ++this.savedCount;
            }

            reader.close();
        }
    }

    public void setLastName(String name, int offset) {
        this.lastName = name.substring(offset);
        this.printStartMessage();
    }

    private void printOwner() {
        if (!this.ownerName.isEmpty()) {
            System.out.println("tellics " + this.ownerName);
        }
    }

    private void printSavedList() {
        if (this.savedCount == 0) {
            System.out.println("tellics set " + this.setNumber);
        } else {
            System.out.print("tellics set " + this.setNumber + " " + this.channelName + " ");

            // Names are joined as "ann, bob & cy." with a full stop after the last one.
            for(int i = 0; i < this.savedCount; ++i) {
                System.out.print(this.savedNames[i]);
                if (i == this.savedCount - 1) {
                    System.out.print(".");
                } else if (i == this.savedCount - 2) {
                    System.out.print(" & ");
                } else {
                    System.out.print(", ");
                }
            }

            System.out.println();
        }
    }

    private void saveNames() throws IOException {
        PrintWriter writer = new PrintWriter(new FileWriter("ud.txt"));

        for(int i = 0; i < this.savedCount; ++i) {
            // Numbers the lines from 1 in the "N=name." form that loadSavedNames reads back.
            writer.println(i + 1 + "=" + this.savedNames[i] + ".");
        }

        writer.close();
    }

    private void printStartMessage() {
        if (!this.startMessage.isEmpty()) {
            System.out.println("tellics say " + this.startMessage);
        }
    }

    private void printEndMessage() {
        if (!this.endMessage.isEmpty()) {
            System.out.println("tellics say " + this.endMessage);
        }
    }

    public void printGreeting() {
        System.out.println("tellics set 1 Jalbetro " + this.engineName + ",  by Martin Holm.");
        if (this.maxSaved != 0) {
            this.printSavedList();
        }
    }

    public void addLastName(boolean hasName) throws IOException {
        this.printEndMessage();
        this.printOwner();
        if (hasName) {
            // With maxSaved 0 the list is off, so only the messages are printed.
            if (this.maxSaved == 0) {
                return;
            }

            int pos;
            for(pos = 0; pos < this.savedCount && !this.savedNames[pos].equals(this.lastName); ++pos) {
            }

            int insertAt;
            // A name already listed moves up by shifting only the slots before it, so [a, b, c]
            // with b becomes [b, a, c]. A new name shifts from slot maxSaved-1, so with maxSaved
            // 3, [a, b, c] plus d gives [d, a, b] and c is dropped. savedCount grows only while it
            // is below maxSaved.
            if (pos != this.savedCount) {
                insertAt = pos;
            } else {
                insertAt = this.maxSaved - 1;
                if (this.savedCount < this.maxSaved) {
                    ++this.savedCount;
                }
            }

            for(int i = insertAt; i >= 1; --i) {
                this.savedNames[i] = "" + this.savedNames[i - 1];
            }

            this.savedNames[0] = "" + this.lastName;
            this.printSavedList();
            this.saveNames();
        }
    }

    private void loadConfig() throws IOException {
        // A missing sda.ini leaves reader null, so that ics.ini is read in its place.
        BufferedReader reader = new File("sda.ini").exists() ? new BufferedReader(new FileReader("sda.ini")) : null;
        if (reader == null) {
            reader = new BufferedReader(new FileReader("ics.ini"));
        }

        if (reader == null) {
            return;
        }

        int lineNumber = 0;
        String line;
        while((line = reader.readLine()) != null) {
            // delimiter points just past '='. Text values skip one more character, the opening
            // quote, and end at the last '"', so x="hi" yields hi. A line without '=' gives
            // delimiter 0.
            int delimiter = line.indexOf('=') + 1;

            switch (++lineNumber) {
                case 1:
                    this.startMessage = line.substring(delimiter + 1, line.lastIndexOf('"'));
                    break;
                case 2:
                    this.endMessage = line.substring(delimiter + 1, line.lastIndexOf('"'));
                    break;
                case 3:
                    this.ownerName = line.substring(delimiter + 1, line.lastIndexOf('"'));
                    break;
                case 4:
                    this.channelName = line.substring(delimiter + 1, line.lastIndexOf('"'));
                    break;
                case 5:
                    // A longer list is cut to the 50 entries that savedNames holds.
                    this.maxSaved = Math.min(NotationParser.parseNumber(line, delimiter), this.savedNames.length);
                    break;
                case 6:
                    this.setNumber = NotationParser.parseNumber(line, delimiter);
                    break;
                case 7:
                    // Only the digit 1 turns enabled on; any other character sets it false.
                    if (NotationParser.digitValue(line.charAt(delimiter)) == 1) {
                        this.enabled = true;
                    } else {
                        this.enabled = false;
                    }
            }
        }

        reader.close();
    }
}
