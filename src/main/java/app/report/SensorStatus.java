/*
 * Builds a status JSON object with two CPU figures under "busy" and "strike" and a temperature
 * under "tempC", each JSON null when unavailable. CPU usage comes from comparing the sampler's
 * current snapshot with one kept from an earlier call, so the result depends on how often statusAt
 * is called. Temperature sensors are found once through their type files and cached in
 * cache.state; later calls only reread their temp files.
 */
package app.report;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.ResponseSink;
import app.call.Mapper;
import app.call.Supplier;
import app.device.DoublePair;
import app.device.ProcParser;
import app.device.ProcessCpuSampler;
import app.device.Snapshot;
import app.device2.ProbeTask;
import app.strike2.StateSupplier;
import app.util.Pattern2;
import app.vehicle.AccessHolder;
import kotlin.text.StringsKt;

public final class SensorStatus {
    public final StateSupplier source;
    public final ResponseSink sink;
    public final ProbeTask client;
    public final ProcessCpuSampler calculator;
    public final Supplier history;
    public final AccessHolder cache;
    /**
     * Baseline snapshot and its time, replaced only when a new reading exists and at least 500 ms
     * have passed since the last one.
     */
    public Snapshot lastReading;
    public long lastReadingAt;

    public SensorStatus(StateSupplier source, ResponseSink sink, ProbeTask client) {
        this.source = source;
        this.sink = sink;
        this.client = client;
        this.calculator = new ProcessCpuSampler();
        this.history = new ProbeTask(29);
        this.cache = new AccessHolder(3);
    }

    public final JSONObject statusAt(long now) throws JSONException {
        DoublePair usage;
        Snapshot reading = this.calculator.sample();

        Snapshot previous = this.lastReading;
        // only readings taken 0.5 to 20 s apart are compared
        if (reading == null || previous == null || now - this.lastReadingAt < 500) {
            usage = null;
        } else if (20001 > now - this.lastReadingAt) {
            usage = ProcParser.cpuUsage(previous, reading);
        } else {
            usage = null;
        }

        if (reading != null && (previous == null || now - this.lastReadingAt >= 500)) {
            this.lastReading = reading;
            this.lastReadingAt = now;
        }

        Object temperature;
        JSONObject status = new JSONObject().put("busy", usage != null ? Double.valueOf(usage.first) : JSONObject.NULL).put("strike", usage != null ? Double.valueOf(usage.second) : JSONObject.NULL);

        // The sensor list is built on first use under the cache lock and then kept for good. A
        // path is kept when the trimmed, lowercased contents of its type file match
        // ProcParser.sensorPattern.
        synchronized (this.cache) {
            ArrayList state = (ArrayList) this.cache.state;
            if (state == null) {
                Iterable paths = (Iterable) ((Supplier) this.cache.helper).get();
                state = new ArrayList();
                for (Object element : paths) {
                    String path = (String) element;
                    String type = (String) ((Mapper) this.cache.source).apply(path + "/type");
                    if (type != null) {
                        String trimmed = StringsKt.trim(type).toString();
                        String lowerCase = trimmed.toLowerCase(Locale.ROOT);
                        if (ProcParser.sensorPattern.containsMatchIn(lowerCase)) {
                            state.add(element);
                        }
                    }
                }
                this.cache.state = state;
            }
            ArrayList temps = new ArrayList();
            for (Object element : state) {
                Integer celsius;
                String temp = (String) ((Mapper) this.cache.source).apply(((String) element) + "/temp");
                if (temp != null) {
                    Pattern2 pattern = ProcParser.whitespacePattern;
                    Long raw = StringsKt.toLongOrNull(StringsKt.trim(temp).toString());
                    if (raw != null) {
                        long value = raw;
                        // readings given in millidegrees are scaled down to degrees
                        if (value > 1000 || value < -1000) {
                            value /= 1000;
                        }

                        int cel = (int) value;
                        celsius = cel;
                        // Only 1 to 149 degrees are kept; values outside that range, unparsable
                        // text and missing files are skipped, so temps may be empty.
                        if (1 > cel || cel >= 150) {
                            celsius = null;
                        }
                    } else {
                        celsius = null;
                    }
                } else {
                    celsius = null;
                }
                if (celsius != null) {
                    temps.add(celsius);
                }
            }
            temperature = (Integer) e0.m_2.W(temps);
        }
        JSONObject result = status.put("tempC", temperature == null ? JSONObject.NULL : temperature);
        return result;
    }
}
