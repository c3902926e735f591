/*
 * Holds one traffic reading, in KiB sent and received, for the whole device or for a single UID,
 * with its package name, label, UID and network type (0 mobile, 1 Wi-Fi, -1 neither). Each
 * constructor first has the app component inject the snapshot helper and the status-flags
 * provider, then fills the fields. The one-argument constructor reads device totals from
 * TrafficStats. The UID constructor reads per-UID counters from TrafficStats or, when the fallback
 * preference is set, from the tcp_snd and tcp_rcv files under /proc/uid_stat. The full constructor
 * restores stored values. The two reading constructors clamp negative readings to zero.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.Context;
import android.net.TrafficStats;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.StatusFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class AppTrafficData {

  /**
   * Injected; its fallback preference chooses the counter source in the UID constructor.
   */
  TrafficMonitor snapshotter;
  /**
   * Injected; queried on construction to derive the network type from current connectivity.
   */
  javax.inject.Provider<StatusFlags> statusFlagsProvider;

  /**
   * Both reading constructors store these counters in KiB, not bytes.
   */
  private long sent=0;
  private long received=0;
  /**
   * The device constructor passes these defaults back to their own setters, so the device record
   * always carries package name "device", a null label and UID 0.
   */
  private String packageName="device";
  private String label=null;
  private int uid=0;
  /**
   * 0 for mobile, 1 for Wi-Fi, -1 when neither is connected at construction time.
   */
  private int networkType=-1;

  /**
   * Static, so each UID construction overwrites it for every instance; it is read only inside that
   * constructor, right after being set.
   */
  private static boolean useTrafficStats=true;

  public AppTrafficData(Context ctx){

    // Injection must come first: statusFlagsProvider and snapshotter are null until it runs.
    TimCheckApp.getComponent().inject(this);

    // Mobile is checked first, so when both flags report connected the type is 0.
    if (statusFlagsProvider.get().isMobileConnected()) {
        setNetworkType(0);
    } else if (statusFlagsProvider.get().isWifiConnected()) {
        setNetworkType(1);
    } else {
        setNetworkType(-1);
    }


        long tempSent=0;
        long tempRec=0;

        // Shifting by 10 divides by 1024 rounding down, so 5,000 bytes become 4 KiB and the
        // unsupported -1 stays negative.
        tempRec = TrafficStats.getTotalRxBytes() >> 10;
        tempSent = TrafficStats.getTotalTxBytes() >> 10;

        //Check if device supports monitoring
        if (tempRec < 0 || tempSent < 0) {
            log.timber.Logger.error("The device does not support traffic stat monitoring.");
            tempRec = 0;
            tempSent = 0;
        }

        setSent(tempSent);
        setReceived(tempRec);
        setPackageName(packageName);
        setLabel(label);
        setUid(uid);

  }


  public AppTrafficData(Context ctx, int uid, String packageName, String description){

    TimCheckApp.getComponent().inject(this);

      if (statusFlagsProvider.get().isMobileConnected()) {
          setNetworkType(0);
      } else if (statusFlagsProvider.get().isWifiConnected()) {
          setNetworkType(1);
      } else {
          setNetworkType(-1);
      }

    useTrafficStats=(!snapshotter.isFallbackEnabled());   //use TrafficStats unless the fallback is enabled

    long tempRec=0;
    long tempSent=0;

    if (useTrafficStats) {
       tempRec = TrafficStats.getUidRxBytes(uid) >> 10;
       tempSent = TrafficStats.getUidTxBytes(uid) >> 10;
    } else {
        //try to use file
        tempRec = readTcpReceived(uid) / 1024;
        tempSent = readTcpSent(uid) / 1024;
    }

    //Check if device supports monitoring
    if (tempRec < 0 || tempSent < 0) {
      log.timber.Logger.error("The device does not support traffic stat monitoring.");
      tempRec = 0;
      tempSent = 0;
    }

    setSent(tempSent);
    setReceived(tempRec);
    setPackageName(packageName);
    setLabel(description);
    setUid(uid);

    log.timber.Logger.debug("UID=%s DESCR=%s PACK=%s", uid, description, packageName);
    // These log raw byte totals from both sources whichever source was chosen, so the
    // /proc/uid_stat files are read again here.
    log.timber.Logger.debug("API: %d", (TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)));
    log.timber.Logger.debug("FILE: %d", (readTcpReceived(uid)+readTcpSent(uid)));
  }

  public AppTrafficData(Context ctx, long sent, long received, String packageName, String description, int uid, int networkType){

    TimCheckApp.getComponent().inject(this);

    setSent(sent);
    setReceived(received);
    setPackageName(packageName);
    setLabel(description);
    setUid(uid);
    setNetworkType(networkType);

    // An explicit type of 0 or 1 is kept; a negative one is replaced by current connectivity and
    // stays as given if neither mobile nor Wi-Fi is connected.
    if (networkType < 0) {
        if (statusFlagsProvider.get().isMobileConnected()) {
            setNetworkType(0);
        } else if (statusFlagsProvider.get().isWifiConnected()) {
            setNetworkType(1);
        }
    }
  }



    public long getReceived() {
        return received;
    }
    public void setReceived(long received) {
        this.received = received;
    }

    /**
     * @return the sent bytes
     */
    public long getSent() {
        return sent;
    }
    /**
     * @param sent the sent bytes to set
     */
    public void setSent(long sent) {
        this.sent = sent;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }
    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }
    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }
    /**
     * @param uid the uid to set
     */
    public void setUid(int uid){
        this.uid=uid;
    }


    public int getNetworkType(){
        return networkType;
    }

    public void setNetworkType(int netType){
        this.networkType=netType;
    }


    // reads the bytes sent by the UID from /proc/uid_stat
    private Long readTcpSent(int uid){

        // Returns the first line of tcp_snd parsed as bytes; countText starts at "0", so an empty
        // file or a failed open or read yields 0.
        String countText = "0";
        BufferedReader bufferedreader = null;
        String[] uidEntries;
        uidEntries=new File("/proc/uid_stat/").list();

        // A UID with no directory returns 0 at once; if the listing itself fails (null), the open
        // below is still tried and a failure there also ends at 0.
        if ( uidEntries!=null && !Arrays.asList(uidEntries).contains(String.valueOf(uid)) ){

            return 0L;

        } else {

          File uidDir;
          uidDir = new File("/proc/uid_stat/" + String.valueOf(uid));

          String fileName = "tcp_snd";

          File statFile;
          statFile = new File(uidDir, fileName);

        try {
            bufferedreader = new BufferedReader(new FileReader(statFile));
            String line = bufferedreader.readLine();
            if (line != null) {
                countText = line;
            }
        } catch (IOException exception) {
          if (bufferedreader != null) {
            try {
              bufferedreader.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
          }
        } finally{
            if (bufferedreader != null) {
                try {
                  bufferedreader.close();
                } catch (IOException closeException) {
                  closeException.printStackTrace();
                }
            }
        }
        // A first line that is not a plain decimal number makes Long.valueOf throw
        // NumberFormatException, which reaches the caller.
        return Long.valueOf(countText).longValue();
    }

    }

    // reads the bytes received by the UID from /proc/uid_stat
    private Long readTcpReceived(int uid){

      // Same steps as the sent reader, applied to tcp_rcv.
      String countText = "0";
      BufferedReader bufferedreader = null;
      String[] uidEntries;
      uidEntries=new File("/proc/uid_stat/").list();

      if ( uidEntries!=null && !Arrays.asList(uidEntries).contains(String.valueOf(uid)) ){

          return 0L;

      } else {

        File uidDir;
        uidDir = new File("/proc/uid_stat/" + String.valueOf(uid));


          String fileName = "tcp_rcv";

          File statFile;
          statFile = new File(uidDir, fileName);

        try {
            bufferedreader = new BufferedReader(new FileReader(statFile));
            String line = bufferedreader.readLine();
            if (line != null) {
                countText = line;
            }
        } catch (IOException exception) {
          if (bufferedreader != null) {
            try {
              bufferedreader.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
          }
        } finally{
            if (bufferedreader != null) {
                try {
                bufferedreader.close();
                } catch (IOException closeException) {
                closeException.printStackTrace();
                }
            }
        }

        return Long.valueOf(countText).longValue();
    }

    }

}
