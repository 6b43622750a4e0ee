/*
 * Spreads the URL-encoded key=value bodies that FreeSWITCH posts onto model objects.
 * convertFreeSWITCHPost splits a body into a map. setClassMethods turns each key into a setter
 * name with toCamel and invokes that setter by reflection. getSipHeaders keeps only the SIP header
 * entries and decodes their values. instance() hands out one shared object.
 */
package com.syratec.backend.controller;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ControllerManager
{
	static Logger log = Logger.getLogger(ControllerManager.class.getName());

	/**
	 * Volatile so the double-checked lock in instance() publishes a fully built object to other
	 * threads.
	 */
	private static volatile ControllerManager controllerManager = null;

	private ControllerManager()
	{
	}

	public static ControllerManager instance()
	{
		if (controllerManager == null)
		{
			synchronized (ControllerManager.class)
			{
				if (controllerManager == null)
				{
					controllerManager = new ControllerManager();
				}
			}
		}

		return controllerManager;
	}

	/**
	 * A later duplicate of a key overwrites the earlier one, and a pair with nothing after '=',
	 * such as "a=", is dropped. Values stay URL-encoded here.
	 */
	public HashMap<String, String> convertFreeSWITCHPost(String body)
	{
		HashMap<String, String> vals = new HashMap<String, String>();
		String[] values = body.split("&");

		for (int i = 0; i < values.length; i++)
		{
			String[] keyValue = values[i].split("=");
			if (keyValue != null && keyValue.length > 1)
			{
				vals.put(keyValue[0], keyValue[1]);
			}
		}

		return vals;
	}

	/**
	 * Drops every character other than a-z and 0-9 and capitalises the first kept character after
	 * each dropped run, e.g. "caller_id_name" gives "CallerIdName" and "sip_2xx" gives "Sip2xx".
	 */
	public String toCamel(String str)
	{
		StringBuffer sb = new StringBuffer();
		str = str.toLowerCase();
		boolean is_upper = true;

		for (int i = 0; i < str.length(); i++)
		{
			if ((str.charAt(i) >= 'a' && str.charAt(i) <= 'z') || (str.charAt(i) >= '0' && str.charAt(i) <= '9'))
			{
				if (is_upper == true)
				{
					sb.append(Character.toUpperCase(str.charAt(i)));
					is_upper = false;
				}
				else
				{
					sb.append(str.charAt(i));
				}
			}
			else
			{
				is_upper = true;
			}
		}

		return sb.toString();
	}

	public void setClassMethods(String payload, Object cls)
	{
		HashMap<String, String> vals = ControllerManager.instance().convertFreeSWITCHPost(payload);

		for (Map.Entry<String, String> entry : vals.entrySet())
		{
			Method method = null;
			String methodName = null;

			try
			{
				methodName = "set" + toCamel(entry.getKey());
				// Only methods declared on the object's own class with one String parameter match.
				// A key with no such setter raises NoSuchMethodException and is skipped quietly.
				method = cls.getClass().getDeclaredMethod(methodName, String.class);
				method.invoke(cls, entry.getValue());
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public HashMap<String, String> getSipHeaders(String payload)
	{
		HashMap<String, String> vals = ControllerManager.instance().convertFreeSWITCHPost(payload);
		HashMap<String, String> sipHeaders = new HashMap<String, String>();

		for (Map.Entry<String, String> entry : vals.entrySet())
		{
			if (entry.getKey().contains("variable_sip_h_") == true)
			{
				String[] tok = entry.getKey().split("variable_sip_h_");
				String headerValue = "";

				try
				{
					// E.g. key "variable_sip_h_X-Account" with value "a%20b" becomes header
					// "X-Account" with value "a b". If UTF-8 were unsupported, the raw value would
					// be kept.
					headerValue = URLDecoder.decode(entry.getValue(), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					headerValue = entry.getValue();
				}

				sipHeaders.put(tok[1], headerValue);
			}
		}

		return sipHeaders;
	}
}
