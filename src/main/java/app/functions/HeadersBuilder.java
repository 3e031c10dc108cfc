package app.functions;

import app.events.Held;
import app.events.Sighting;

import app.device2.LogEvent;

import kotlin.collections.Grouping;

import y0.Headers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list that serves, by kind, as a grouping source, a header name/value builder,
 * a spread builder or a tracker of vehicle boxes.
 */
public final class HeadersBuilder implements Grouping {
    public final int kind;
    @Override
    public String keyOf(Object item) {
        // kind 1 builds a key from elements 1 to 3 of match.a(), kind 2 uses the string itself,
        // and any other kind uses the log event type.
        switch(kind) {
            case 1:
                x0.f_2 match = (x0.f_2) item;
                String id = String.valueOf(((e0.c0_2) match.a()).get(1));
                String plate = String.valueOf(((e0.c0_2) match.a()).get(2));
                String mode = String.valueOf(((e0.c0_2) match.a()).get(3));
                return "owner " + id + ":" + plate + ", label " + mode;
            case 2: return (String) item;
            default: return ((LogEvent) item).type;
        }

    }
    /**
     * For headers the list alternates name, value, name, value, which removeAll relies on; as a
     * tracker it holds Held entries.
     */
    public final ArrayList namesAndValues;

    public HeadersBuilder(ArrayList namesAndValues, int kind) {
        this.kind = kind;
        this.namesAndValues = namesAndValues;
    }

    public HeadersBuilder(int initialCapacity) {
        kind = 0;
        namesAndValues = new ArrayList(initialCapacity);
    }

    public HeadersBuilder(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            // kind 5 starts with room for 20 entries; other kinds use the default.
            case 5: namesAndValues = new ArrayList(20); break;
            default: namesAndValues = new ArrayList();  break;
        }
    }

    @Override
    public Iterator sourceIterator() {
        // Every kind iterates the same list, so changing it mid-iteration throws
        // ConcurrentModificationException.
        switch(kind) {
            case 1: return namesAndValues.iterator();
            case 2: return namesAndValues.iterator();
            default: return namesAndValues.iterator();
        }
    }

    public void add(String value) {
        namesAndValues.add(value);
    }

    /**
     * Adds a header without checking it; the value is trimmed.
     *
     * @param name a header name
     * @param value a header value
     */
    public void addHeader(String name, String value) {
        namesAndValues.add(name);
        // Only the value goes through x0.l_2.n0; the name is stored as given.
        namesAndValues.add(x0.l_2.n0(value).toString());
    }

    /**
     * Adds the elements of an array, collection, iterable or iterator; null is ignored.
     */
    public void addAll(Object value) {
        if (value != null) {
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                if (array.length > 0) {
                    // Grows once up front so a large array does not cause repeated resizing.
                    namesAndValues.ensureCapacity(namesAndValues.size() + array.length);
                    Collections.addAll(namesAndValues, array);
                }
            } else if (value instanceof Collection) {
                // Collection is tested before Iterable so the bulk addAll is used.
                namesAndValues.addAll((Collection) value);
            } else if (value instanceof Iterable) {
                for (Object element : (Iterable) value) {
                    namesAndValues.add(element);
                }
            } else if (value instanceof Iterator) {
                Iterator iterator = (Iterator) value;
                while (iterator.hasNext()) {
                    namesAndValues.add(iterator.next());
                }
            } else {
                // Maps and primitive arrays such as int[] are neither Object[] nor Iterable, so
                // they end up here.
                throw new UnsupportedOperationException("Don't know how to spread " + String.valueOf(value.getClass()));
            }
        }
    }

    public Headers build() {
        // Throws ArrayStoreException if any element is not a String.
        String[] result = (String[]) namesAndValues.toArray(new String[0]);
        return new Headers(result);
  }

  /**
   * Returns the index of the first tracked box whose overlap with
   * {@code match} (intersection over union) is at least 0.7, or -1 if none.
   */
  public int indexOfOverlap(final Sighting match) {
    // Example: boxes (0,0,10,10) and (1,0,10,10) overlap 90 over a union of 110, about 0.82, a
    // hit; shifted by 5 they give 50/150, about 0.33.
    final int n = namesAndValues.size();
    int hit = -1;
    for (int i = 0; i < n; ++i) {
      final Sighting r = ((Held) namesAndValues.get(i)).box;
      final int left = Math.max(r.left, match.left);
      final int top = Math.max(r.top, match.top);
      final int right = Math.min(r.left + r.width, match.left + match.width);
      final int bottom = Math.min(r.top + r.height, match.top + match.height);
      final int iW = right - left;
      final int iH = bottom - top;
      float cur = 0f;
      // Touching or disjoint boxes score 0, and a union of 0 or less also scores 0 instead of
      // dividing.
      if (iW > 0 && iH > 0) {
        final int inter = iW * iH;
        final int union =
            r.width * r.height + match.width * match.height - inter;
        cur = union > 0 ? (float) inter / union : 0f;
      }
      // The first box at or above the threshold wins, not the best overlap.
      if (cur >= 0.7f) {
        hit = i;
        break;
      }
    }
    return hit;
  }

  /**
   * Rebuilds the tracked vehicle boxes from this frame's {@code detections}.
   * A detection overlapping a tracked box keeps that box, and its hit count
   * grows by one (up to 2) when {@code sawVehicle} is set. When
   * {@code sawVehicle} is not set, only detections matching a box with 2 hits
   * are kept.
   */
  public synchronized void refreshVehicles(
      final List<Sighting> detections, final boolean sawVehicle) {
    // Results go to a new list because indexOfOverlap reads the old list throughout the loop.
    final ArrayList<Held> out = new ArrayList<>();
    for (final Sighting d : detections) {
      // Only vehicle boxes are tracked
      if (!d.label.equals("vehicle")) {
        continue;
      }
      final int match = indexOfOverlap(d);
      final Held existing = match >= 0 ? (Held) namesAndValues.get(match) : null;
      final int age =
          existing != null ? existing.hits : 0;
      // Without a sighting, only boxes already at 2 hits survive, and unmatched detections are
      // dropped.
      if (!sawVehicle && age < 2) {
        continue;
      }
      // Hits are capped at 2: 0 becomes 1, then 2 over two sighted frames, and stays 2.
      final int expiry =
          Math.min(age + (sawVehicle ? 1 : 0), 2);
      out.add(
          new Held(
              existing != null ? existing.box : d, expiry));
    }
    // Tracked boxes matched by no detection this frame are dropped here.
    namesAndValues.clear();
    namesAndValues.addAll(out);
  }

  /** Removes every header with this name, ignoring case. */
  public void removeAll(String name) {
    // i moves by 2 so only name slots are compared; size is read again each pass as removals
    // shrink the list.
    for (int i = 0; i < namesAndValues.size();) {
      if (name.equalsIgnoreCase((String) namesAndValues.get(i))) {
        namesAndValues.remove(i); // namesAndValues holds name, value pairs.
        // A matching name with no value after it makes this remove throw
        // IndexOutOfBoundsException.
        namesAndValues.remove(i);
      } else {
        i+=2; // next name
      }
    }
  }

  /**
   * Sets an HTTP header after checking its name and value, replacing any
   * headers with the same name.
   *
   * @param name a header name
   * @param value a header value
   */
  public void set(String name, String value) {
    // The checks run before removeAll, so if they throw, existing headers stay as they were.
    y0.x_2.a(name);
    y0.x_2.b(value, name);
    removeAll(name);
    addHeader(name, value);
  }
}
