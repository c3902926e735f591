package it.ixdevex.tracking;

import android.net.TrafficStats;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.util.AppInfo;
import it.ixdevex.network.NetworkStatus;
import it.ixdevex.report.TtracerReporter;
import it.ixdevex.util.Clock;
import it.ixdevex.util.Logger;

/**
 * Measures one foreground session: total time, time per network type, offline time and bytes moved
 * by this app's uid.
 */
public enum UsageTimer {
    INSTANCE;

    private static final String TAG = UsageTimer.class.getSimpleName();

    /**
     * Read once at first use; TrafficStats counters are queried for this uid only.
     */
    private int uid = AppContext.getContext().getApplicationInfo().uid;

    private long sessionStartTime;

    // Traccia lo stato corrente e l'istante di inizio di ogni tipo di rete.
    public enum NetworkType { WIFI, MOBILE, OTHER }
    private NetworkType currentNetworkType;
    private long wifiStartTime;
    private long mobileStartTime;

    // Flag not reachable + istante di  inizio
    private boolean notReachable;
    private long notReachableStartTime;

    // Accumuli: rete (wifi + mobile), reachability
    private long wifiTotalTime;
    private long mobileTotalTime;
    private long notReachableTotalTime;

    private boolean running = false;

    public void start(long now) {
        running = true;
        initNetworkState(now);
        snapshotTrafficBytes();
    }

    public void stop(long now) {
        // Without a matching start, stop reports nothing, so no session totals come from stale
        // start times.
        if (running) {
            String udid = AppInfo.getUdid();
            long currentTimeMillis = Clock.currentTimeMillis();

            recordSessionTimes(now, udid, currentTimeMillis);
            recordTrafficBytes(udid, currentTimeMillis);
            running = false;
        }
    }

    public void onConnectivityChanged(long now, boolean foreground) {
        if (running) {
            updateNetworkState(now, foreground);
        }
    }

    private void initNetworkState(long now) {
        sessionStartTime = now;

        if (NetworkStatus.INSTANCE.isWifi()) {
            currentNetworkType = NetworkType.WIFI;
            wifiStartTime = now;
        } else if (NetworkStatus.INSTANCE.isMobile()) {
            currentNetworkType = NetworkType.MOBILE;
            mobileStartTime = now;
        } else {
            // né Wi-Fi né mobile: nessun timer di rete parte
            currentNetworkType = NetworkType.OTHER;
        }

        if (!NetworkStatus.INSTANCE.isConnected()) {
            notReachable = true;
            notReachableStartTime = now;
        } else {
            notReachable = false;
        }

        // Totals restart at zero per session; each stop reports only the session since the last
        // start.
        wifiTotalTime = 0;
        mobileTotalTime = 0;
        notReachableTotalTime = 0;
    }

    private void recordSessionTimes(long now, String udid, long currentTimeMillis) {
        // foregroundTotalTime (tempo totale speso in foreground)
        long foregroundTotalTime = now - sessionStartTime;

        // The open segment is closed here without moving its start; stop then ends the session, so
        // a second stop without start does not count it again.
        if (currentNetworkType == NetworkType.WIFI) {
            // [now - wifiStartTime] ultimo segmento di sessione in wifi
            wifiTotalTime += (now - wifiStartTime);
        } else if (currentNetworkType == NetworkType.MOBILE) {
            // [now - mobileStartTime] ultimo segmento di sessione in mobile
            mobileTotalTime += (now - mobileStartTime);
        }
        if (notReachable) {
            // [now - notReachableStartTime] ultimo segmento di sessione offline
            notReachableTotalTime += (now - notReachableStartTime);
        }

        TtracerReporter.putUptime(udid, currentTimeMillis, foregroundTotalTime);
        TtracerReporter.putWifiActiveTime(udid, currentTimeMillis, wifiTotalTime);
        TtracerReporter.putMobileActiveTime(udid, currentTimeMillis, mobileTotalTime);
        TtracerReporter.putNotReachableTime(udid, currentTimeMillis, notReachableTotalTime);

        Logger.verbose(TAG, "ForegroundSumTime> " + foregroundTotalTime);
        Logger.verbose(TAG, "WifiSumTime> " + wifiTotalTime);
        Logger.verbose(TAG, "MobileSumTime> " + mobileTotalTime);
        Logger.verbose(TAG, "NotReachableSumTime> " + notReachableTotalTime);
    }

    private void updateNetworkState(long now, boolean foreground) {
        // Se sono in foreground
        if (foreground) {

            // Se la connessione è di tipo Wi-Fi
            if (NetworkStatus.INSTANCE.isWifi()) {

                // currentNetworkType == 'MOBILE'
                if (currentNetworkType == NetworkType.MOBILE) {
                    // salvo il tempo di accumulo su mobile è la somma:
                    // (ora attuale - quando è cominciata l'ultima fase di rete Mobile) + (il totale)
                    mobileTotalTime += (now - mobileStartTime);
                    Logger.info(TAG, "Temp\\MobileSumTime> " + mobileTotalTime);
                }

                // se la tipologia di rete precedente non è stata di tipo 'WIFI'
                if (currentNetworkType != NetworkType.WIFI) {
                    currentNetworkType = NetworkType.WIFI;
                    // salvo l'istante in cui è cominciata la fase di rete Wi-Fi
                    wifiStartTime = now;
                }

            // se la connessione non è di tipo Wi-Fi
            } else {

                // currentNetworkType == 'WIFI'
                if (currentNetworkType == NetworkType.WIFI) {
                    // salvo il tempo di accumulo su Wi-Fi è la somma:
                    // (ora attuale - quando è cominciata l'ultima fase di rete Wi-Fi) + (il totale)
                    wifiTotalTime += (now - wifiStartTime);
                    Logger.info(TAG, "Temp\\WiFiSumTime> " + wifiTotalTime);
                }

                // Se la connessione è di tipo Mobile
                if (NetworkStatus.INSTANCE.isMobile()) {
                    // Se la connessione precedente non era di tipo 'MOBILE'
                    if (currentNetworkType != NetworkType.MOBILE) {
                        currentNetworkType = NetworkType.MOBILE;
                        mobileStartTime = now;
                    }

                // Non è né Wi-Fi né Mobile
                } else {
                    // currentNetworkType == 'MOBILE'
                    if (currentNetworkType == NetworkType.MOBILE) {
                        // salvo il tempo di accumulo su mobile è la somma:
                        // (ora attuale - quando è cominciata l'ultima fase di rete Mobile) + (il totale)
                        mobileTotalTime += (now - mobileStartTime);
                        Logger.info(TAG, "Temp\\MobileSumTime> " + mobileTotalTime);
                    }
                    // OTHER starts no timer, so time on other networks goes into none of the
                    // network totals.
                    currentNetworkType = NetworkType.OTHER;
                }
            }

            // Offline time is tracked separately from the network type, so a period can count both
            // as Wi-Fi and as not reachable.
            if (!NetworkStatus.INSTANCE.isConnected()) {
                if (!notReachable) {
                    notReachable = true;
                    notReachableStartTime = now;
                }
            } else {
                if (notReachable) {
                    notReachableTotalTime += (now - notReachableStartTime);
                    Logger.info(TAG, "Temp\\NotReachableSumTime> " + notReachableTotalTime);
                }
                notReachable = false;
            }
        }
    }

    private void snapshotTrafficBytes() {
        // tx/rx bytes inviati/ricevuti dalla rete dell'app dall'ultimo reboot e salvati in-memory
        txBytesStart = TrafficStats.getUidTxBytes(uid);
        rxBytesStart = TrafficStats.getUidRxBytes(uid);
    }

    private long txBytesStart;
    private long rxBytesStart;

    private void recordTrafficBytes(String udid, long currentTimeMillis) {
        // Compares against -1, the value TrafficStats returns when per-uid statistics are
        // unavailable; then no traffic is reported.
        if (txBytesStart == -1 || rxBytesStart == -1) return;

        // segmenti di traffico di questa sessione appena backgrounded
        long txByte = TrafficStats.getUidTxBytes(uid) - txBytesStart;
        long rxByte = TrafficStats.getUidRxBytes(uid) - rxBytesStart;

        TtracerReporter.putNetworkSent(udid, currentTimeMillis, txByte);
        TtracerReporter.putNetworkReceived(udid, currentTimeMillis, rxByte);

        Logger.verbose(TAG, "TxByte> " + txByte);
        Logger.verbose(TAG, "RxByte> " + rxByte);
    }
}
