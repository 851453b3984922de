/*
 * An ArrayList of objects whose addObject answers the list itself, so adds can be chained.
 */
package games.my.mrgs;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {

    public MRGSList addObject(Object value) {
        add(value);
        return this;
    }
}
