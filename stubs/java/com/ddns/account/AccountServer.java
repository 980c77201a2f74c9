/*
 * Stand-in for the cloud / DDNS account servers that devices are imported from (a remote service that can't be
 * reached here). The accounts are read from every "account-server.json" on the class path, a JSON list of
 *   {"server": 0 P2P / 1 quick DDNS / 2 the maker's DDNS, "user": "...", "password": "...",
 *    "devices": [{"name": "...", "address": host or serial, "port": 37777, "user": "...", "password": "...",
 *                 "channels": 4}]}
 * and answer from memory.
 */
package com.ddns.account;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public final class AccountServer {
    public static final class DeviceEntry {
        public String name;
        public String address;
        public int port;
        public String user;
        public String password;
        public int channels;
    }

    private static final class Account {
        int server;
        String user;
        String password;
        DeviceEntry[] devices = new DeviceEntry[0];
    }

    private static List<Account> accounts;

    private AccountServer() {
    }

    /** The devices of the account on that server; null when there is no such user or the password is wrong. */
    public static synchronized List<DeviceEntry> getDevices(int server, String user, String password) {
        for (Account a : accounts()) {
            if (a.server == server && a.user.equals(user) && a.password.equals(password)) {
                return new ArrayList<DeviceEntry>(Arrays.asList(a.devices));
            }
        }
        return null;
    }

    private static List<Account> accounts() {
        if (accounts == null) {
            accounts = new ArrayList<Account>();
            try {
                Enumeration<URL> files = AccountServer.class.getClassLoader().getResources("account-server.json");
                while (files.hasMoreElements()) {
                    InputStream in = files.nextElement().openStream();
                    try {
                        accounts.addAll(Arrays.asList(new Gson().fromJson(
                                new InputStreamReader(in, StandardCharsets.UTF_8), Account[].class)));
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("account server: " + e, e);
            }
        }
        return accounts;
    }
}
