package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for usb-serial-for-android (not served by any registry). Every attached USB device
 * gets a driver with one port. The serial line of a device ends at a Peer (the host's side of the
 * cable: attach() plugs it in): what the port writes goes to the peer, what the peer answers is
 * read back; with no peer the line is dead and reads time out.
 */
public class UsbSerialProber {
    /**
     * The far end of a serial line: it takes what was written and answers with the bytes it sends
     * back (none is fine).
     */
    public interface Peer {
        byte[] onWrite(byte[] data);
    }

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();
    private static final Map<String, Peer> PEERS = Collections.synchronizedMap(new HashMap<>());

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public static void attach(String deviceName, Peer peer) {
        PEERS.put(deviceName, peer);
    }

    /**
     * Every attached device gets a one-port driver here, whereas the library's default prober
     * returns drivers only for devices whose vendor and product ids it knows.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager manager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (final UsbDevice device : manager.getDeviceList().values()) {
            final List<UsbSerialPort> ports = Collections.singletonList(new LinePort(device.getDeviceName()));
            drivers.add(new UsbSerialDriver() {
                @Override
                public UsbDevice getDevice() {
                    return device;
                }

                @Override
                public List<UsbSerialPort> getPorts() {
                    return ports;
                }
            });
        }
        return drivers;
    }

    private static class LinePort implements UsbSerialPort {
        private final String deviceName;
        private final Queue<Byte> received = new ArrayDeque<>();
        private boolean open;

        LinePort(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
            open = true;
            received.clear();
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            check();
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            check();
            Peer peer = PEERS.get(deviceName);
            if (peer != null) {
                byte[] answer = peer.onWrite(src.clone());
                if (answer != null) {
                    for (byte b : answer) {
                        received.add(b);
                    }
                }
            }
            return src.length;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            check();
            // An empty line sleeps at most 50 ms in this stub, whereas the library waits for the
            // given timeout before returning 0.
            if (received.isEmpty()) {
                try {
                    Thread.sleep(Math.min(timeoutMillis, 50));
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return 0;
            }
            int n = 0;
            while (n < dest.length && !received.isEmpty()) {
                dest[n++] = received.poll();
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            check();
            open = false;
        }

        private void check() throws IOException {
            if (!open) {
                throw new IOException("port not open");
            }
        }
    }
}
