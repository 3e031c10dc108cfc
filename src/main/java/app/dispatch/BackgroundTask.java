/*
 * Runs one of four jobs, chosen by kind, on whatever thread executes it. Its inputs arrive untyped
 * in first to fourth and are cast back inside each case. Kind 0 copies fetched bytes to a file.
 * Kind 1 queries a bound car adapter service and answers a pending broadcast. Kind 2 answers a
 * phone session request by splitting the reply into frames of at most 12288 body bytes. Any other
 * kind stops the hub state and closes a socket, file lock and channel. Callers must pass exactly
 * the types each case casts to, or the cast throws.
 */
package app.dispatch;

import app.bridge.IpcResponse;
import app.bridge.HubOwner;
import app.bridge.HubState;
import app.bridge.TaggedPayload;
import app.device.AppLog;
import app.strike2.ControlFrame;
import app.strike2.PeerConnectionManager;
import app.strike2.PhoneSession;
import app.util.Strings;
import app.vehicle.BooleanProvider;
import app.vehicle.CarAdapterCodes;
import app.vehicle.CarAdapterProtocol;
import app.vehicle.ServiceBridge;
import app.vehicle.ValueMapper;
import app.vehicle.VehicleValueChecks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.LocalServerSocket;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarobex.CarAdapterReceiver;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {

	public final int kind;

	/**
	 * These are the constructor arguments in order. Their meaning and type depend on kind, so each
	 * constructor call and its matching case must stay in step.
	 */
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;

	public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	@Override
	public final void run() {
		switch(this.kind){
			case 0:{
				final AdapterHolder holder = (AdapterHolder)this.first;
				final String relativePath = (String)this.second;
				final String label = (String)this.third;
				final File destination = (File)this.fourth;
				// A null result from service.d ends the task with only a warning, before any
				// folder or file is touched.
				final byte[] raw = (byte[])holder.service.d(relativePath);
				if(raw==null){
					final e0.j_2 buffer;
					buffer = AppLog.buffer;
					AppLog.warn("DriverCopy", "could not fetch " + label + " to copy it for the driver", null);
					return;
				}
				try{
					// The parent folder is created if absent. Failure to create it is raised as an
					// IOException, so it shares the logging and cleanup path below.
					File parent = destination.getParentFile();
					r0.h_2.b(parent);
					if(!(parent.isDirectory()) && !parent.mkdirs()){
						throw new IOException("cannot create " + parent.getPath());
					}
					n0.c_2.w(destination, raw);
					// Registers the new file with the media scanner so other apps browsing storage
					// can see it.
					MediaScannerConnection.scanFile(holder.context, new String[]{destination.getPath()}, null, null);
					final e0.j_2 buffer;
					buffer = AppLog.buffer;
					AppLog.debug("DriverCopy", "copied " + label + " to the driver's Strike/logs");
					return;
				}catch(IOException ex){
					// Deletes a partly written destination so a failed copy leaves no truncated
					// file behind.
					destination.delete();
					final e0.j_2 buffer;
					buffer = AppLog.buffer;
					AppLog.warn("DriverCopy", Strings.concat("could not copy ", label, " for the driver: ", ex.getMessage()), null);
					return;
				}catch(SecurityException ex){
					final e0.j_2 buffer;
					buffer = AppLog.buffer;
					AppLog.warn("DriverCopy", "could not copy " + label + " for the driver: storage permission is off", null);
					return;
				}
			}
			case 1:{
				final Context context = (Context)this.first;
				final CarAdapterCodes codes = (CarAdapterCodes)this.second;
				final String interfaceDescriptor = codes.adapterDescriptor;
				final String transceiverDescriptor = codes.generalDescriptor;
				final ComponentName service = (ComponentName)this.third;
				final BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult)this.fourth;
				final int code = CarAdapterReceiver.defaultCode;
				d0.b_2 result;
				try {
					// Each step must succeed before the next: bind the adapter, check its
					// interface descriptor, ask it for the general service with serviceCode, check
					// that descriptor, then read the charge percent with socCode and the range in
					// km with rangeCode. A failed step stops there with ok false and a message.
					final IBinder adapter = ServiceBridge.bindBinder(context, service);
					if (adapter == null) {
						Boolean ok = Boolean.FALSE;
						String message = CarAdapterProtocol.formatResult(null, null, "BYD's car adapter did not connect");
						result = new d0.b_2(ok, message);
					} else {
						if (!r0.h_2.a(adapter.getInterfaceDescriptor(), interfaceDescriptor)) {
							Boolean ok = Boolean.FALSE;
							String message = CarAdapterProtocol.formatResult(null, null, "BYD's car adapter has an unexpected interface");
							result = new d0.b_2(ok, message);
						} else {
							final int getGeneralCode = codes.serviceCode;
							final IBinder generalService = (IBinder) ServiceBridge.transact(adapter, getGeneralCode,
									interfaceDescriptor, new ValueMapper(1), new ValueMapper(2));
							if (generalService == null) {
								Boolean ok = Boolean.FALSE;
								String message = CarAdapterProtocol.formatResult(null, null, "BYD's car adapter has no general service");
								result = new d0.b_2(ok, message);
							} else {
								if (!r0.h_2.a(generalService.getInterfaceDescriptor(), transceiverDescriptor)) {
									Boolean ok = Boolean.FALSE;
									String message = CarAdapterProtocol.formatResult(null, null, "BYD's general service has an unexpected interface");
									result = new d0.b_2(ok, message);
								}else{
									final int socCode = codes.socCode;
									final ValueMapper socMapper = new ValueMapper(3);
									final float percent = ((Number) ServiceBridge.transact(generalService,
											socCode, transceiverDescriptor, new ValueMapper(5), socMapper)).floatValue();
									final int rangeCode = codes.rangeCode;
									final ValueMapper rangeMapper = new ValueMapper(4);
									final int km = ((Number) ServiceBridge.transact(generalService,
											rangeCode, transceiverDescriptor, new ValueMapper(5), rangeMapper)).intValue();
									// ok is true when at least one of the two readings passes its
									// check. Both readings are formatted into the message either
									// way.
									Boolean ok = CarAdapterProtocol.validPercent((double) percent) != null
											|| VehicleValueChecks.validRangeKm(km) != null;
									String message = CarAdapterProtocol.formatResult(percent, km, null);
									result = new d0.b_2(ok, message);
								}
							}
						}
					}
				}catch(RemoteException remoteEx){
					// Only a RemoteException also calls ServiceBridge.unbind before reporting
					// failure; the security and other runtime failures do not.
					ServiceBridge.unbind();
					Boolean ok = Boolean.FALSE;
					String message = CarAdapterProtocol.formatResult(null, null, "BYD's car adapter stopped answering");
					result = new d0.b_2(ok, message);
				}catch(SecurityException securityEx){
					Boolean ok = Boolean.FALSE;
					String message = CarAdapterProtocol.formatResult(null, null, "Android refused the call to BYD's car adapter");
					result = new d0.b_2(ok, message);
				}catch(RuntimeException runtimeEx){
					Boolean ok = Boolean.FALSE;
					String message = CarAdapterProtocol.formatResult(null, null, "BYD's car adapter failed: "
							+ ((Object) runtimeEx.getClass().getSimpleName()));
					result = new d0.b_2(ok, message);
				}
				// Result code 1 means success and 2 failure. PendingResult.finish must be called
				// on every path to release the broadcast, which is why each branch above assigns
				// result instead of returning early.
				final boolean success = (Boolean)result.b;
				final String payload = (String)result.c;
				pending.setResultCode(success ? 1 : 2);
				pending.setResultData(payload);
				pending.finish();
				return;
			}
			case 2:{
				final PhoneSession session = (PhoneSession)this.first;
				final JSONObject request = (JSONObject)this.second;
				final Long seq = (Long)this.third;
				final PeerConnectionManager peer = (PeerConnectionManager)this.fourth;
				Object raw;
				try{
					// If handleRequest throws, an "unavailable" error is sent for the request id
					// (null when id is not a string). raw then becomes null, so the pending entry
					// for seq is also removed below.
					raw = session.stats.handleRequest(request, new BooleanProvider(peer, session, 26));
				}catch(Exception ex){
					long seqValue = seq;
					Object id = request.opt("id");
					session.sendErrorTo(seqValue, id instanceof String ? (String)id : null, "unavailable");
					raw = null;
				}
				if(raw!=null){
					long seqValue = seq;
					if(raw instanceof TaggedPayload){
						TaggedPayload rawData = (TaggedPayload)raw;
						final byte[] bytes = rawData.data;
						final String type = rawData.label;
						Object id = request.opt("id");
						String requestId = id instanceof String ? (String)id : null;
						// A tagged payload starts with a 36-byte header holding a big-endian long
						// at byte 20. That header is copied onto every chunk, with the long
						// advanced by the chunk's start within the body.
						if(bytes.length<36){throw new IllegalArgumentException("Failed requirement.");}
						final long offset = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getLong(20);
						final ArrayList<ControlFrame> controlFrames = new ArrayList<ControlFrame>();
						// Example: a header with offset 0 plus a 20000-byte body gives two frames.
						// They carry 12288 and 7712 body bytes, with offsets 0 and 12288, and each
						// frame is 36 bytes longer than its body.
						int cursor = 36;
						while(cursor < bytes.length){
							final int end = Math.min(12288, bytes.length-cursor);
							final byte[] chunk = new byte[(end+36)];
							System.arraycopy(bytes, 0, chunk, 0, 36);
							ByteBuffer.wrap(chunk).order(ByteOrder.BIG_ENDIAN).putLong(20, offset + cursor-36);
							System.arraycopy(bytes, cursor, chunk, 36, end);
							controlFrames.add(new ControlFrame(chunk, true, type, requestId));
							cursor += end;
						}
						// A header with no body yields no chunk from the loop, so the whole
						// payload is sent once as a single frame.
						if(controlFrames.isEmpty()){
							controlFrames.add(new ControlFrame(bytes, true, type, requestId));
						}
						session.enqueue(controlFrames, seq);
					}else if(raw instanceof IpcResponse){
						final IpcResponse rawData = (IpcResponse)raw;
						final byte[] bytes = rawData.data;
						// Replies of up to 12288 bytes go out as one unframed ControlFrame. Larger
						// ones need the request id as a UUID to stamp into every frame header.
						if(bytes.length<=12288){
							session.enqueue(g1.d_2.k(new ControlFrame(bytes, false, null, null)), seq);
						}else{
							UUID uuid;
							try{
								uuid = UUID.fromString(request.getString("id"));
							}catch(Exception ex){
								session.removePending(seqValue);
								return;
							}
							final ArrayList<ControlFrame> controlFrames = new ArrayList<ControlFrame>();
							int cursor = 0;
							while(cursor < bytes.length){
								final int end = Math.min(12288, bytes.length-cursor);
								// Each frame has a 36-byte header: four marker bytes, the UUID's
								// two longs, this chunk's start and the total length. Up to 12288
								// body bytes follow. Example: 30000 bytes give chunks starting at
								// 0, 12288 and 24576, holding 12288, 12288 and 5424 bytes.
								final ByteBuffer buffer = ByteBuffer.allocate((end+36)).order(ByteOrder.BIG_ENDIAN);
								// frame header magic
								buffer.put(new byte[]{83, 84, 74, 49});
								buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
								buffer.putLong(cursor).putLong(bytes.length);
								buffer.put(bytes, cursor, end);
								byte[] frame = buffer.array();
								r0.h_2.d(frame, "array(...)");
								controlFrames.add(new ControlFrame(frame, true, null, null));
								cursor += end;
							}
							session.enqueue(controlFrames, seq);
						}
					}else{
						// Any reply type other than these two ends the task by throwing.
						throw new d0.a_2();
					}
				}else{
					session.removePending(seq);
				}
				return;
			}
			default:{
				final HubOwner owner = (HubOwner)this.first;
				final LocalServerSocket server = (LocalServerSocket)this.second;
				final FileLock lock = (FileLock)this.third;
				final FileChannel channel = (FileChannel)this.fourth;
				try{
					// The hub state is stopped and cleared while holding the owner's monitor, so
					// code synchronizing on owner sees either the old state or null.
					synchronized(owner){
						HubState state = owner.hubState;
						if(state!=null) state.stop();
						owner.hubState = null;
					}
				}catch(Exception ex){
					final e0.j_2 buffer;
					buffer = AppLog.buffer;
					AppLog.warn("Online", "The dashboard stopped before its pending work finished", ex);
				}
				finally{
					// The server socket, lock and channel are closed even when stopping the hub
					// threw. One IOException warning covers all three.
					try{
						server.close();
						lock.release();
						channel.close();
					}catch(IOException ioEx){
						final e0.j_2 buffer;
						buffer = AppLog.buffer;
						AppLog.warn("Online", "Could not close the dashboard connection", ioEx);
					}
				}
			}
		}
	}
}
