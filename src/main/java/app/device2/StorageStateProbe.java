/*
 * Function object behind DiagnosticsUtil.storageStateNow that snapshots card storage state for one
 * car-on value. The mount table and the USB device folder are read independently, so a failure in
 * one leaves only its field null and the other is still filled in.
 */
package app.device2;

import app.strike.StrikeUtilsKt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;
import app.call.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Current storage state: the firmware SD flag, the folders mounted under /mnt/media_rw
// (null when /proc/mounts cannot be read) and the /sys/bus/usb/devices entries that
// match DiagnosticsUtil.versionPattern (null when the folder cannot be listed).
public final class StorageStateProbe extends FunctionReferenceImpl implements app.call.Mapper {

   public static final StorageStateProbe
      INSTANCE = new StorageStateProbe(1, DiagnosticsUtil.class, "storageStateNow",
            "storageStateNow(Ljava/lang/Boolean;)Lcom/brarobex/daemon/StorageState;", 1);

   public StorageStateProbe(int arity, Class klass, String name, String signature, int flags){
      super(arity,klass,name,signature,flags);
   }

   @Override
   public StorageState apply2(Object carOnArg){ Boolean carOn=(Boolean) carOnArg;
      x0.i_2 pattern=DiagnosticsUtil.versionPattern;
      String smProp=StrikeUtilsKt.getSystemProperty("sys.byd.isSDExist");
      TreeSet mountedCards;
      TreeSet usbDevices=null;
      try{
         // An IOException while reading /proc/mounts sets mountedCards to null, but the USB
         // listing below still runs.
         ArrayList<String> mounts=n0.c_2.u(new File("/proc/mounts"));
         ArrayList<String> mountDevices=new ArrayList<>();
         for(String line : mounts){
            String device=(String)e0.m_2.Q(x0.l_2.b0(line,new char[]{' '},0,6),1);
            if(device != null){
               mountDevices.add(device);
            }
         }
         ArrayList<String> mediaRw=new ArrayList<>();
         for(String device : mountDevices){
            if(x0.t_2.B(device,"/mnt/media_rw/",false)){
               mediaRw.add(device);
            }
         }
         ArrayList folders=new ArrayList(e0.o_2.C(mediaRw));
         for(String device : mediaRw){
            folders.add(x0.l_2.W(device,"/mnt/media_rw/"));
         }
         // A TreeSet keeps the folder names sorted and free of duplicates.
         mountedCards=new TreeSet();
         e0.m_2.j0(folders,mountedCards);
      }catch(IOException ignored){
         mountedCards=null;
      }
      // File.list returns null when the folder is missing or cannot be read, which leaves
      // usbDevices null.
      String[] devices=new File("/sys/bus/usb/devices").list();
      if(devices != null){
         x0.i_2 devicePattern=DiagnosticsUtil.versionPattern;
         ArrayList ids=new ArrayList();
         for(String devPath : devices){
            if(devicePattern.e(devPath)){
               ids.add(devPath);
            }
         }
         usbDevices=new TreeSet();
         e0.m_2.j0(ids,usbDevices);
      }
      return new StorageState(carOn,smProp,mountedCards,usbDevices);
   }

}
