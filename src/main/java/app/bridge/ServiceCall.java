// Bound references to an object's one-argument method, merged by the minifier into one class; kind picks the method:
// 3 and 4 a shell command's output through ShellExecutor.read, 5 to 7 a report command's output (null when it
// failed) through the section's own runner, 8 and 9 a value of a map such as the head unit's properties, 10 the camera
// daemon's turn.place reply.
package app.bridge;

import app.call.Mapper;
import app.device2.DaemonClient;
import app.device2.ShellExecutor;
import app.functions.FunctionReferenceImpl;
import app.report.ReportSection;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceCall extends FunctionReferenceImpl implements Mapper {
    public final int kind;

    public ServiceCall(int arity, Object receiver, Class owner, String name, String signature, int flags, int flagsExtra, int kind) {
        super(arity, receiver, owner, name, signature, flags, flagsExtra);
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object argument) {
        switch (this.kind) {
            case 3:
            case 4:
                return ((ShellExecutor) this.receiver).read((String) argument);
            case 5:
            case 6:
            case 7:
                return ((ReportSection) this.receiver).quickValue((String) argument);
            case 10:
                // turnPlace(box): the camera daemon moves the turn camera's picture to the box
                try {
                    return DaemonClient.sendRequest(new JSONObject().put("cmd", "turn.place").put("box", argument), 2500);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            default:
                return ((Map) this.receiver).get(argument);
        }
    }
}
