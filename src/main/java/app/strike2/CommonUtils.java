/*
 * Static helpers shared by the detection, camera, notification and signalling code.
 * mergeCandidates and selectBestSighting rank detections, preferring the "person" label over
 * higher scores. zoneFor and zoneForOrNull map a box centre to a camera corner from the buffer's
 * layout ordinal. buildNotificationDetailResponse searches stored event metadata for a
 * notification id and picks the HTTP response. isValidIceCandidate filters candidate lines down to
 * public relay addresses. The rest are small range, clamping, closing and formatting helpers; none
 * of them keeps state between calls.
 */
package app.strike2;

import app.bridge.HttpResponse;
import app.bridge.ResponseFactory;
import app.camera.CameraGeometry;
import app.camera.CameraRequestHandler;
import app.camera.CameraSide;
import app.camera.CameraView;
import app.camera.FrameBuffer;
import app.camera.ValueSet;
import app.lang.InvalidStateException;
import app.lang.Pair;
import app.events.Detection;
import app.events.DistanceOptions;
import app.events.EventStore;
import app.events.Held;
import app.events.Sighting;
import app.format.Strings;
import app.functions.ClassHandle;
import app.functions.HeadersBuilder;
import app.functions.Intrinsics;
import app.ranges.IntIterable;
import app.ranges.IntRange;
import app.reflect.ClassType;
import app.report.EventRecord;
import app.report.NanoClock;
import app.strike.CollectionAppender;
import kotlin.collections.CollectionsKt;
import app.strike.IndexedSourceList;
import app.strike.Joiner;
import app.strike.MapUtils;
import app.strike.StrikeUtilsKt;
import app.text.Numbers2;
import app.text.StringUtils;
import app.vehicle.AccessHolder;
import app.vehicle.ActionTask;
import net.Lines;
import net.NetworkUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CommonUtils {

    /**
     * Prints the slots elements[offset] to elements[offset + length - 1] as "[a, b, c]". The
     * builder starts at three characters per element plus two brackets. A slot that holds the
     * owning list itself prints as "(this Collection)", which stops endless recursion through its
     * own toString.
     */
    public static final String collectionToString(Object[] elements, int offset, int length, IndexedSourceList self) {
        StringBuilder sb = new StringBuilder((length * 3) + 2);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object element = elements[offset + i];
            if (element == self) {
                sb.append("(this Collection)");
            } else {
                sb.append(element);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Merges two detections into one. A null current returns other unchanged. The winner is the
     * one labelled "person" when exactly one is; otherwise other wins only if its score is
     * strictly higher, so ties keep current. For example, current "car" 0.9 against other "person"
     * 0.4 gives the person. The region fields come from whichever side passes the same
     * person-then-score test on regionLabel and regionScore.
     */
    public static final Detection mergeCandidates(Detection current, Detection other) {
        Detection backup = current;
        Detection same = other;
        String classA = same.label;
        if (current == null) {
            return other;
        }
        String classB = current.label;
        float bestDist = current.score;
        float bestStrength = same.score;
        boolean otherIsPerson = false;
        Detection winner;
        // a person always wins over a non-person, otherwise the higher score wins
        if (classA.equals("person") != classB.equals("person") ? classA.equals("person") : bestStrength > bestDist) {
            winner = same;
        } else {
            winner = backup;
        }
        String winningClass = winner.label;

        // When other has no region, current's region fields are used. When only other has one,
        // other's are kept.
        if (other.region != null) {
            if (current.region != null) {
                String optionClass = backup.regionLabel;
                float optionFieldDist = backup.regionScore;
                String otherOptionClass = same.regionLabel;
                float otherFieldDist = same.regionScore;
                if (otherOptionClass.equals("person") != optionClass.equals("person")) {
                    otherIsPerson = otherOptionClass.equals("person");
                } else if (otherFieldDist > optionFieldDist) {
                    otherIsPerson = true;
                }
                if (!otherIsPerson) {
                    same = backup;
                }
            }
        } else {
            same = backup;
        }
        // If the chosen side has no region, or it is already the winner, the winner's own region
        // fields are used.
        if (winner == same || same.region == null) {
            same = winner;
        }

        // A distance is kept only from a side whose label equals the winning label. If both sides
        // qualify, the one earlier in DistanceOptions.VALID_DISTANCES is chosen.
        String labelA2 = current.distance;
        String labelA = null;
        if (!classB.equals(winningClass)) {
            labelA2 = null;
        }
        String labelB = other.distance;
        if (classA.equals(winningClass)) {
            labelA = labelB;
        }

        int[] mapping = DistanceOptions.mapping;
        if (labelA2 == null) {
            labelA2 = labelA;
        } else if (labelA != null) {
            List order = DistanceOptions.VALID_DISTANCES;
            if (order.indexOf(labelA) < order.indexOf(labelA2)) {
                labelA2 = labelA;
            }
        }

        // Returns the winner object itself when nothing would change, and allocates only when the
        // region source or the distance differs.
        if (same == winner && Intrinsics.areEqual(labelA2, winner.distance)) {
            return winner;
        }
        return new Detection(winningClass, winner.score, same.region, same.regionLabel, same.regionScore,
                same.regionDetail, labelA2);
    }

    /**
     * Layout ordinals 0 and 1 map the box to a quadrant. Ordinal 2 returns null, ordinal 3 always
     * returns REAR, and any other ordinal throws. The box centre is divided by the frame size, and
     * each axis snaps to 0 or 0.5. For example, left 100 and width 200 in a 640-wide frame gives a
     * centre of 200/640 = 0.3125, so the column is 0.
     */
    public static final CameraSide zoneFor(FrameBuffer buffer, Sighting sighting) {
        float col;
        float row;
        Intrinsics.checkNotNullParameter(sighting, "sighting");
        int ordinal = ((CameraView) buffer.cameraLayout).ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal == 2) {
                return null;
            }
            if (ordinal != 3) {
                throw new InvalidStateException();
            }
            return CameraSide.REAR;
        }
        float divisor = 2;
        float centerX = (sighting.width / divisor) + sighting.left;
        int frameWidth = buffer.width;
        float cx = centerX / frameWidth;
        float centerY = (sighting.height / divisor) + sighting.top;
        int frameHeight = buffer.height;
        float cy = centerY / frameHeight;
        Object layoutScales = CameraGeometry.LAYOUT_SCALES;
        if (cx < 0.5f) {
            col = 0.0f;
        } else {
            col = 0.5f;
        }
        if (cy < 0.5f) {
            row = 0.0f;
        } else {
            row = 0.5f;
        }
        Pair pair = new Pair(col, row);
        // Returns the first CAMERA_CORNERS key whose value equals the (col, row) pair, and throws
        // NoSuchElementException when no entry matches.
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) CameraGeometry.CAMERA_CORNERS).entrySet()) {
            if (Intrinsics.areEqual(entry.getValue(), pair)) {
                return (CameraSide) entry.getKey();
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * Picks the best sighting: the most confident eligible "person", otherwise the most confident
     * eligible sighting of any other label. Returns null when none qualifies. A strict > keeps the
     * earlier of two equal confidences.
     */
    public static final Sighting selectBestSighting(List<Sighting> list, HeadersBuilder scene, ValueSet valueSet, int frameWidth, int frameHeight) {
        Intrinsics.checkNotNullParameter(scene, "scene");
        Sighting bestPerson = null;
        Sighting bestOther = null;
        for (Sighting candidate : list) {
            boolean held;
            // The held check runs under the scene's monitor, so indexOfOverlap and the read of
            // namesAndValues see one consistent state. A "vehicle" that overlaps a held entry with
            // at least 2 hits is skipped entirely.
            synchronized (scene) {
                Intrinsics.checkNotNullParameter(candidate, "sighting");
                if (!candidate.label.equals("vehicle")) {
                    held = false;
                } else {
                    int index = scene.indexOfOverlap(candidate);
                    held = index >= 0 && ((Held) scene.namesAndValues.get(index)).hits >= 2;
                }
            }
            if (!held) {
                int left = candidate.left;
                int top = candidate.top;
                int width = candidate.width;
                int height = candidate.height;
                // The share of the box's grid cells that must be set: 12% for vehicles, 10% for
                // other labels.
                float minImageRatio = candidate.label.equals("vehicle") ? 0.12f : 0.1f;

                boolean eligible = false;
                // The frame is cut into 16 x 12 cells using integer division. A frame narrower
                // than 16 or shorter than 12 pixels gives a zero cell size and makes every box
                // ineligible. For example, in a 640x480 frame the cells are 40x40, and left 50
                // with width 100 covers columns 1 to 3, because (50 + 100 - 1) / 40 = 3. Indices
                // are clamped so boxes that run past the frame still stay inside the 192-entry
                // mask.
                if (frameWidth > 0 && frameHeight > 0 && width > 0 && height > 0) {
                    int cellW = frameWidth / 16;
                    int cellH = frameHeight / 12;
                    if (cellW > 0 && cellH > 0) {
                        int firstCol = coerceInInt(left / cellW, 0, 15);
                        int lastCol = coerceInInt((left + width - 1) / cellW, 0, 15);
                        int firstRow = coerceInInt(top / cellH, 0, 11);
                        int lastRow = coerceInInt((top + height - 1) / cellH, 0, 11);
                        int total = 0;
                        int hit = 0;
                        // count the cells of the 16 x 12 grid covered by the box and how many of them are set
                        for (int row = firstRow; row <= lastRow; row++) {
                            for (int col = firstCol; col <= lastCol; col++) {
                                total++;
                                if (((boolean[]) valueSet.values)[row * 16 + col]) {
                                    hit++;
                                }
                            }
                        }
                        if (total > 0 && (float) hit / total >= minImageRatio) {
                            eligible = true;
                        }
                    }
                }

                if (!eligible) {
                    continue;
                }
                if (candidate.label.equals("person")) {
                    if (bestPerson == null || candidate.confidence > bestPerson.confidence) {
                        bestPerson = candidate;
                    }
                } else if (bestOther == null || candidate.confidence > bestOther.confidence) {
                    bestOther = candidate;
                }
            }
        }
        if (bestPerson == null) {
            return bestOther;
        }
        return bestPerson;
    }

    /**
     * Turns the half-open range [from, to) into a closed range ending at to - 1. When to is
     * Integer.MIN_VALUE, to - 1 would wrap to the maximum int, so the empty range is returned
     * instead.
     */
    public static IntRange intRangeUntil(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return IntRange.EMPTY;
        }
        return new IntRange(from, to - 1, 1);
    }

    /**
     * Bounds are checked before order. So fromIndex -1 with toIndex -2 raises
     * IndexOutOfBoundsException, not IllegalArgumentException.
     */
    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException(Strings.concatToBuilder("fromIndex: ", fromIndex, ", toIndex: ", toIndex, ", size: ")
                    .append(size).toString());
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(Strings.concatRange("fromIndex: ", fromIndex, toIndex, " > toIndex: "));
        }
    }

    /**
     * Keeps the range's first and last and replaces only the step size. The new step takes the
     * sign of the old one, so a descending range (step <= 0) stays descending.
     */
    public static IntIterable withStep(IntRange withStep, int step) {
        Intrinsics.checkNotNullParameter(withStep, "<this>");

        boolean valid = step > 0;
        Integer integer = Integer.valueOf(step);
        if (!valid) {
            throw new IllegalArgumentException("Step must be positive, was: " + integer + ".");
        }
        int first = withStep.first;
        int last = withStep.last;
        step = withStep.step <= 0 ? -step : step;
        return new IntIterable(first, last, step);
    }

    /**
     * Clamps negative values to zero and returns others unchanged.
     */
    public static long nonNegative(long value) {
        if (value < 0) {
            return 0;
        }
        return value;
    }

    /**
     * Throws when the range is empty. A NaN value fails both comparisons and is returned as NaN.
     */
    public static double coerceInDouble(double value, double minimumValue, double maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * Same clamping for ints. selectBestSighting uses it to keep grid indices inside 0..15 and
     * 0..11.
     */
    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * With no earlier failure, an exception from close() propagates to the caller. With one, the
     * close failure is attached to previous as suppressed, so the first error is not hidden. A
     * null closeable is ignored.
     */
    public static final void closeSafely(Closeable closeable, Throwable previous) throws IOException {
        if (closeable != null) {
            if (previous == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th) {
                NetworkUtils.addSuppressed(previous, th);
            }
        }
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    /**
     * Maps a primitive class to its wrapper type, for example int to Integer and void to Void. Any
     * non-primitive class is returned as it is.
     */
    public static final Class toBoxedClass(ClassType type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        Class jClass = ((ClassHandle) type).jClass();
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        switch (jClass.getName()) {
            case "boolean":
                return Boolean.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "double":
                return Double.class;
            case "float":
                return Float.class;
            case "int":
                return Integer.class;
            case "long":
                return Long.class;
            case "short":
                return Short.class;
            case "void":
                return Void.class;
        }
        return jClass;
    }

    /**
     * Unlike zoneFor, ordinal 3 also gives null here, so only ordinals 0 and 1 reach the quadrant
     * lookup.
     */
    public static final CameraSide zoneForOrNull(FrameBuffer buffer, Sighting sighting) {
        Intrinsics.checkNotNullParameter(sighting, "sighting");
        int ordinal = ((CameraView) buffer.cameraLayout).ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2 && ordinal != 3) {
                throw new InvalidStateException();
            }
            return null;
        }
        return zoneFor(buffer, sighting);
    }

    /**
     * Finds which event's clip metadata lists notification id in its "notificationIds" array, then
     * chooses the response. No match gives 202 if actionTask returns true, otherwise not found. A
     * match that is still pending gives 202. A match with no record gives not found only when
     * there is no video file and actionTask returns false, otherwise 202. A match with a record is
     * handed to cameraRequestHandler.
     */
    public static final HttpResponse buildNotificationDetailResponse(String id, EventStore eventStore, ArrayList<EventRecord> arrayList, AccessHolder accessHolder, ActionTask actionTask, CameraRequestHandler cameraRequestHandler) throws IOException {
        Intrinsics.checkNotNullParameter(id, "id");
        // Records are keyed by event id with a capacity of at least 16. A later record with the
        // same id replaces the earlier one.
        int capacity = MapUtils.mapCapacity(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (EventRecord record : arrayList) {
            linkedHashMap.put(record.event.id, record);
        }
        Collection<String> collectionPendingTempNames = eventStore.pendingTempNames();
        Set keys = linkedHashMap.keySet();
        Intrinsics.checkNotNullParameter(keys, "<this>");

        int pendingCount = collectionPendingTempNames.size();
        // Candidate names are the record ids in insertion order, followed by any pending temp
        // names not already present. The set drops duplicates.
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapUtils.mapCapacity(keys.size() + pendingCount));
        linkedHashSet.addAll(keys);
        CollectionAppender.appendAll(linkedHashSet, collectionPendingTempNames);
        List<String> list = Joiner.toList(linkedHashSet);

        NanoClock nanoClock = NanoClock.clock;
        long startNanos = ((Number) nanoClock.a()).longValue();
        String match = null;
        for (String name : list) {
            // The elapsed clock reading is checked before and after each metadata read. The search
            // aborts once 10000000000 units have passed since it started.
            if (((Number) nanoClock.a()).longValue() - startNanos >= 10000000000L) {
                throw new IOException("Notification search timed out");
            }
            Intrinsics.checkNotNullParameter(name, "name");
            EventRecord record = (EventRecord) linkedHashMap.get(name);
            // Any record that has a non-null label stops the whole search with an IOException, not
            // just a skip of that name.
            if (record != null && record.label != null) {
                throw new IOException("Event metadata unavailable");
            }
            // The source comes from the record when one exists. Pending names without a record ask
            // accessHolder for it instead.
            JSONObject jSONObject = accessHolder.readClipJson(name, record == null ? accessHolder.sourceFor(name) : record.source);
            if (((Number) nanoClock.a()).longValue() - startNanos >= 10000000000L) {
                throw new IOException("Notification search timed out");
            }
            if (jSONObject != null) {
                if (jSONObject.has("notificationIds")) {
                    Object idsValue = jSONObject.opt("notificationIds");
                    // "notificationIds" must be an array of strings. Any other shape fails the
                    // request rather than being skipped.
                    JSONArray jSONArray = idsValue instanceof JSONArray ? (JSONArray) idsValue : null;
                    if (jSONArray == null) {
                        throw new IOException("Invalid notification metadata");
                    }
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        Object entry = jSONArray.opt(i);
                        String notificationId = entry instanceof String ? (String) entry : null;
                        if (notificationId == null) {
                            throw new IOException("Invalid notification metadata");
                        }
                        if (notificationId.equals(id)) {
                            // The same name may list the id more than once. Two different names
                            // listing it raise "Ambiguous notification association".
                            if (match != null) {
                                if (!match.equals(name)) {
                                    throw new IOException("Ambiguous notification association");
                                }
                            }
                            match = name;
                        }
                    }
                }
            }
        }
        if (match == null) {
            return (Boolean) actionTask.invoke() ? NetUtils.pendingResponse(202) : ResponseFactory.notFound();
        }
        // The pending set is fetched again here, so a name that left the pending state during the
        // search is no longer treated as pending.
        if (eventStore.pendingTempNames().contains(match)) {
            return NetUtils.pendingResponse(202);
        }
        EventRecord matchedRecord = (EventRecord) linkedHashMap.get(match);
        if (matchedRecord == null) {
            if (eventStore.videoFile(match) == null && !(Boolean) actionTask.invoke()) {
                return ResponseFactory.notFound();
            }
            return NetUtils.pendingResponse(202);
        }
        return (HttpResponse) cameraRequestHandler.apply2(matchedRecord);
    }

    /**
     * Averages a weighted brightness over about 64 sampled 4-byte pixels, using the first three
     * bytes of each. Buffers under 4 bytes give 0. The step is max(4, length / 64) rounded down to
     * a multiple of 4. For example, 4096 bytes gives step 64, so 64 samples at offsets 0 to 4032;
     * a 100-byte buffer gives step 4, so every pixel is read.
     */
    public static final int averageSampleValue(FrameBuffer buffer) {
        byte[] values = buffer.data;
        if (values.length >= 4) {
            int stride = 4;
            int length = values.length / 64;
            if (length >= stride) {
                stride = length;
            }
            int step = (stride / 4) * 4;
            int offset = 0;
            long sum = 0;
            int count = 0;
            // luma of sampled pixels, weights 77/151/28 out of 256
            while (offset + 2 < values.length) {
                sum += ((((values[offset] & 255) * 77) + ((values[offset + 1] & 255) * 151)) + ((values[offset + 2] & 255) * 28)) >> 8;
                count++;
                offset += step;
            }
            return count == 0 ? 0 : (int) (sum / count);
        }
        return 0;
    }

    /**
     * Accepts only a single-line relay candidate with a public address, or a loopback or
     * site-local one when allowLocal is set. Lines of 0 or more than 4096 characters fail. Any
     * character below a space fails, which includes CR and LF.
     */
    public static final boolean isValidIceCandidate(String line, boolean allowLocal) {
        List parts;
        int length = line.length();
        if (1 <= length && length < 4097) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\r' || c == '\n' || c < ' ') {
                    return false;
                }
            }
            // Splits the trimmed line on runs of spaces. With no space at all, the whole line
            // becomes a single field.
            String trimmed = app.text.Strings.trim(line).toString();
            Pattern spaces = Pattern.compile(" +");
            Intrinsics.checkNotNullExpressionValue(spaces, "compile(...)");
            Intrinsics.checkNotNullParameter(trimmed, "input");
            app.text.Strings.requireIndex(0);
            Matcher matcher = spaces.matcher(trimmed);
            if (!matcher.find()) {
                parts = Lines.singleton(trimmed.toString());
            } else {
                ArrayList pieces = new ArrayList(10);
                int start = 0;
                do {
                    pieces.add(trimmed.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                pieces.add(trimmed.subSequence(start, trimmed.length()).toString());
                parts = pieces;
            }
            // Needs at least 8 fields. The first must start with "candidate:" and have more than
            // 10 characters, so something follows the prefix. The second must be exactly "1".
            if (parts.size() < 8 || !StringUtils.startsWith((String) parts.get(0), "candidate:", false) || ((String) parts.get(0)).length() <= 10 || !Intrinsics.areEqual(parts.get(1), "1")) {
                return false;
            }
            Set transports = StrikeUtilsKt.setOf(new String[]{"udp", "tcp"});
            String transport = ((String) parts.get(2)).toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(transport, "toLowerCase(...)");
            if (!transports.contains(transport)) {
                return false;
            }
            Long priority = Numbers2.parseLongOrNull((String) parts.get(3));
            if (priority == null) {
                return false;
            }
            long priorityValue = priority.longValue();
            // The priority must fit in 1..4294967295. So 4294967296 and 0 are rejected, and
            // 4294967295 is accepted.
            if (1 > priorityValue || priorityValue >= 4294967296L) {
                return false;
            }
            Integer port = Numbers2.parseIntOrNull((String) parts.get(5));
            if (port == null) {
                return false;
            }
            int portValue = port.intValue();
            // The port must be 1..65535, and fields 6 and 7 must read "typ" and "relay", so host
            // and server-reflexive candidates are rejected.
            if (1 > portValue || portValue >= 65536 || !Intrinsics.areEqual(parts.get(6), "typ") || !Intrinsics.areEqual(parts.get(7), "relay")) {
                return false;
            }
            String host = (String) parts.get(4);
            // A host with a colon must contain only hex digits, colons and dots. Any other host
            // must be four dot-separated groups of 1 to 3 digits. Only then is it handed to
            // InetAddress, and any exception it throws rejects the line.
            if (app.text.Strings.contains(host, ':')) {
                Pattern ipv6Pattern = Pattern.compile("[0-9a-fA-F:.]+");
                Intrinsics.checkNotNullExpressionValue(ipv6Pattern, "compile(...)");
                if (!ipv6Pattern.matcher(host).matches()) {
                    return false;
                }
            } else {
                Pattern ipv4Pattern = Pattern.compile("[0-9]{1,3}(\\.[0-9]{1,3}){3}");
                Intrinsics.checkNotNullExpressionValue(ipv4Pattern, "compile(...)");
                if (!ipv4Pattern.matcher(host).matches()) {
                    return false;
                }
            }
            InetAddress byName;
            try {
                byName = InetAddress.getByName(host);
            } catch (Exception e) {
                return false;
            }
            // When allowLocal is set, loopback and site-local addresses are accepted immediately.
            // Otherwise the next check rejects them.
            if (allowLocal) {
                if (byName.isLoopbackAddress() || byName.isSiteLocalAddress()) {
                    return true;
                }
            }
            if (byName.isAnyLocalAddress() || byName.isLoopbackAddress() || byName.isLinkLocalAddress() || byName.isSiteLocalAddress() || byName.isMulticastAddress()) {
                return false;
            }
            byte[] address = byName.getAddress();
            Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
            ArrayList octets = new ArrayList(address.length);
            for (byte b : address) {
                octets.add(Integer.valueOf(b & 0xff));
            }
            // For IPv4 the code rejects a first octet of 0 or 224 and above, and these prefixes:
            // 100 with a second octet of 64 to 127, 192.0 with a third octet below 3, 198 with 18
            // or 19, 198.51.100, and 203.0.113.
            if (byName instanceof Inet4Address) {
                int first = ((Number) octets.get(0)).intValue();
                int second = ((Number) octets.get(1)).intValue();
                if (first == 0 || first >= 224) {
                    return false;
                }
                if (first == 100 && 64 <= second && second < 128) {
                    return false;
                }
                if (first == 192 && second == 0 && ((Number) octets.get(2)).intValue() < 3) {
                    return false;
                }
                if ((first == 198 && 18 <= second && second < 20) || (first == 198 && second == 51 && ((Number) octets.get(2)).intValue() == 100)) {
                    return false;
                }
                if (first == 203 && second == 0) {
                    if (((Number) octets.get(2)).intValue() == 113) {
                        return false;
                    }
                }
                return true;
            }
            // An address that is neither IPv4 nor IPv6 fails. For IPv6, a first byte of 252 or 253
            // fails, and so does a prefix of bytes 32, 1, 13, 184; everything else passes.
            if (!(byName instanceof Inet6Address) || ((((Number) octets.get(0)).intValue() & 254) == 252 || (((Number) octets.get(0)).intValue() == 32 && ((Number) octets.get(1)).intValue() == 1 && ((Number) octets.get(2)).intValue() == 13 && ((Number) octets.get(3)).intValue() == 184))) {
                return false;
            }
            return true;
        }
        return false;
    }
}
