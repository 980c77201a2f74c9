package com.mm.buss.device;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Device cards: the text of a QR code that carries video devices (login details and channel
 * names) from one phone to another, and the import of such a text.
 */
public class DeviceModule {
	private static DeviceModule mModule;

	/** One device of a card. */
	private static class Card {
		String name;
		String ip;
		String port;
		String user;
		String password;
		int deviceType;
		int previewType;
		int playbackType;
		List<String> channels;
	}

	public static synchronized DeviceModule instance() {
		if (mModule == null) {
			mModule = new DeviceModule();
		}
		return mModule;
	}

	public String creatQRCodeString(List<Device> devices) {
		List<Card> cards = new ArrayList<Card>();
		for (Device device : devices) {
			Card card = new Card();
			card.name = device.getDeviceName();
			card.ip = device.getIp();
			card.port = device.getPort();
			card.user = device.getUserName();
			card.password = device.getPassWord();
			card.deviceType = device.getDeviceType();
			card.previewType = device.getPreviewType();
			card.playbackType = device.getPlaybackType();
			card.channels = ChannelManager.instance().getNormalChannelNamesByDid(device.getId());
			cards.add(card);
		}
		return new Gson().toJson(cards);
	}

	/**
	 * Stores the devices of a card text with their channels, except those whose name or address
	 * and port are already taken, and returns the ids of the new ones (none for a text that is not
	 * a card).
	 */
	public List<Integer> parseQRResult(String result) {
		List<Integer> ids = new ArrayList<Integer>();
		Card[] cards;
		try {
			cards = new Gson().fromJson(result, Card[].class);
		} catch (JsonParseException e) {
			return ids;
		}
		if (cards == null) {
			return ids;
		}
		DeviceManager manager = DeviceManager.instance();
		for (Card card : cards) {
			if (card == null || card.name == null || card.ip == null || card.channels == null
					|| manager.isNameExist(card.name, 0)
					|| manager.isDevExist(card.ip, card.port, 0)) {
				continue;
			}
			Device device = new Device();
			device.setDeviceName(card.name);
			device.setIp(card.ip);
			device.setPort(card.port);
			device.setUserName(card.user);
			device.setPassWord(card.password);
			device.setDeviceType(card.deviceType);
			device.setPreviewType(card.previewType);
			device.setPlaybackType(card.playbackType);
			device.setChannelCount(card.channels.size());
			if (manager.insertCloudDevice(device, "", "")) {
				int id = DBHelper.instance().getSequence("devices");
				ChannelManager.instance().updateChannelNames(id, card.channels.toArray(new String[0]));
				ids.add(id);
			}
		}
		return ids;
	}
}
