// Takes CPU readings from /proc/stat and /proc/self/stat; null when either cannot be read.
package app.device;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ProcessCpuSampler {
    public final Snapshot sample() {
        try {
            String stat = n0.c_2.v(new File("/proc/stat"), kotlin.text.Charsets.UTF_8);
            String first = stat.substring(0, stat.indexOf('\n') < 0 ? stat.length() : stat.indexOf('\n')).trim();
            List<String> cpu = ProcParser.whitespacePattern.h(first);
            if (cpu.size() < 5 || !cpu.get(0).equals("cpu")) return null;
            long total = 0;
            for (int i = 1; i < cpu.size(); i++) total += Long.parseLong(cpu.get(i));
            // idle plus iowait
            long idle = Long.parseLong(cpu.get(4)) + (cpu.size() > 5 ? Long.parseLong(cpu.get(5)) : 0);
            String self = n0.c_2.v(new File("/proc/self/stat"), kotlin.text.Charsets.UTF_8);
            // The process name may hold spaces, so fields are counted from after its closing parenthesis.
            List<String> fields = ProcParser.whitespacePattern.h(self.substring(self.lastIndexOf(')') + 1).trim());
            // utime and stime are fields 14 and 15 of the whole line, 12 and 13 after the name.
            long process = Long.parseLong(fields.get(11)) + Long.parseLong(fields.get(12));
            return new Snapshot(total, idle, process);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
