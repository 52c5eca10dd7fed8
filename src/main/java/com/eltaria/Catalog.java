package com.eltaria;

import java.io.Serializable;

/**
 * One entry of a catalog file: a part of the book and the chapter file that lists it.
 */
public class Catalog implements Serializable {

    private String name;
    private String file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    // The list rows show the entry's name.
    @Override
    public String toString() {
        return name;
    }
}
