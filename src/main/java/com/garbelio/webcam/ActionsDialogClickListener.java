package com.garbelio.webcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import options.Choice;
import options.ChoiceDialog;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public final class ActionsDialogClickListener implements DialogInterface.OnClickListener
{

	public final ChoiceDialog choices;
	public final Choice<Integer> choiceKey;
	public final Context context;

	public ActionsDialogClickListener(ChoiceDialog choices, Choice<Integer> choiceKey, Context context)
	{
		this.choices = choices;
		this.choiceKey = choiceKey;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2)
	{
		int selectedId = choices.valueAt(p2, choiceKey);

		if (selectedId == R.string.more_ips)
		{
			int version = Prefs.prefsVersion;

			HashMap<String, String> v6addrs = new HashMap<String, String>();
			try
			{
				FileInputStream f = new FileInputStream("/proc/net/if_inet6");
				BufferedReader pr = new BufferedReader(new InputStreamReader(f));
				for (String l; (l = pr.readLine()) != null && !l.equals("");)
				{
					while (l.contains("  "))
						l = l.replace("  ", " ");

					String[] chunks = l.split(" ");
					if (chunks.length != 6 || chunks[0].length() != 32) continue;
					if (chunks[0].startsWith("fe80") || chunks[0].startsWith("0000")) continue;
					v6addrs.put(chunks[5], chunks[0]);
				}
				pr.close();
				f.close();
			}
			catch (Exception x)
			{
			}
			ArrayList<String> hosts = new ArrayList<String>();
			try
			{
				Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
				while (ifs.hasMoreElements())
				{
					NetworkInterface intf = ifs.nextElement();
					Enumeration<InetAddress> e = intf.getInetAddresses();
					while (e.hasMoreElements())
					{
						InetAddress a = e.nextElement();
						byte[] addr = a.getAddress();

						if (a.isLoopbackAddress()) continue;
						if (a.isLinkLocalAddress()) continue;

						if (addr.length > 4)
							hosts.add("[" + Prefs.formatHost(a.getHostAddress()) + "]");

						if (v6addrs.containsKey(intf.getName()))
						{
							StringBuilder myAddr = new StringBuilder(v6addrs.get(intf.getName()));
							for (int i = 1; i < 8; i++)
								myAddr.insert(32 - i * 4, ':');

							hosts.add("[" + Prefs.formatHost(myAddr.toString()) + "]");
						}

						hosts.add(a.getHostAddress());
					}
				}
			}
			catch (SocketException e)
			{
				Log.e("IPWebcam", "Listing IPs", e);
			}

			String address = "";
			for (String host : hosts)
			{
				address += host + "\n";
			}

			new AlertDialog.Builder(context).setMessage(context.getString(R.string.more_ips_dialog).replace("$IPS", address)).show();
		}
		else if (selectedId == R.string.mac_bind)
		{
			new AlertDialog.Builder(context).setMessage(R.string.mac_bind_tutorial).show();
		}
		else if (selectedId == R.string.rtsp_urls)
		{
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.rtsp_urls_tutorial).replace("$IP", Prefs.getIp(1, context) + ":" + Integer.toString(Prefs.getInt(IntPref.Port)))).show();
		}
		else if (selectedId == R.string.https_why_warning)
		{
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.https_explanation)).show();
		}
	}


}
