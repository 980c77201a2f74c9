/*
 * Stand-in for the Wi-Fi sound-config library (com.lechange.common.configwifi.LCSmartConfig, native, not
 * published). startConfig writes the network's details for the device as a sound into a WAV file (16-bit PCM), which
 * the app then plays: serial, SSID, password and security, UTF-8, one 30 ms tone per half-byte at 1000 + 250 x value
 * Hz. No device listens here; a simulated device is found by the LAN search instead.
 */
package com.lechange.common.configwifi;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class LCSmartConfig {
    public enum ConfigType {
        LCConfigWifi_Type_ALL
    }

    /** writeFile: write the sound to wavPath; sampleRate in Hz; channels: 1 mono, 2 stereo. */
    public static void startConfig(String sn, String ssid, String pwd, String encryption, ConfigType type,
            String wavPath, boolean writeFile, int sampleRate, int channels) {
        if (!writeFile) {
            return;
        }
        byte[] message = (sn + "\n" + ssid + "\n" + pwd + "\n" + encryption).getBytes(StandardCharsets.UTF_8);
        int toneSamples = sampleRate * 30 / 1000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (byte b : message) {
            for (int nibble : new int[] { (b >> 4) & 0xF, b & 0xF }) {
                double step = 2 * Math.PI * (1000 + 250 * nibble) / sampleRate;
                for (int i = 0; i < toneSamples; i++) {
                    short s = (short) (Math.sin(step * i) * 12000);
                    for (int c = 0; c < channels; c++) {
                        pcm.write(s & 0xFF);
                        pcm.write((s >> 8) & 0xFF);
                    }
                }
            }
        }
        byte[] data = pcm.toByteArray();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(wavPath)) {
            out.write(header.array());
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The sound is written at once: nothing runs that could be stopped. */
    public static void stopConfig() {
    }
}
