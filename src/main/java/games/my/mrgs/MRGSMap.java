package games.my.mrgs;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
        super();
    }

    public MRGSMap(Object key, Object value) {
        super();
        put(key, value);
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    /**
     * Walks nested maps along the keys: null when a step is missing or is not a map.
     */
    public Object getFromPath(Object... keys) {
        Object current = this;
        for (Object key : keys) {
            if (!(current instanceof MRGSMap)) {
                return null;
            }
            current = ((MRGSMap) current).get(key);
        }
        return current;
    }
}
