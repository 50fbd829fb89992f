/*
 * Holds one recording's id, name, path and checked flag, all set through the constructor; only the
 * name can be read back or changed afterwards.
 */
package com.belmelia.plugin.record.model;

public class RecordFile {
    private int id;
    private String name;
    private String path;
    private boolean checked;

    public RecordFile(int id, String name, String path, boolean checked) {
        super();
        this.id = id;
        this.name = name;
        this.path = path;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
