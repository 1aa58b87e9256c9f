/*
 * Frames traffic with a BLE wearable: requests built by ComposePacket go out through the
 * OutputStream, while received bytes are pushed into getArray, which reassembles one packet at a
 * time into packetBuffer and dispatches on its command byte to the OnBleNotification listener. The
 * constructor must validate a bundled licence first, and writes are dropped until it completes.
 * Step data is pulled as a chain: getSpData sends the time, the next 0x4 reply triggers the first
 * step request, and each step packet requests the next until sub-command 0 arrives. Sleep data
 * arrives in three parts gathered in sleepBuffer.
 */
package com.drariro.air.ble;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Parser 
{
    /**
     * Loads the native library once, when the class is initialised; encrypt, Aes and every other
     * native method here depend on it, and a missing library makes class initialisation fail.
     */
    static
    {
        System.loadLibrary("parser-air");
    }
    public static final String SDK_VERSION = "2.0.5";
    /**
     * Native transform used by verifyPacket; the last two bytes of its output are compared with
     * the packet's trailing two bytes.
     */
    protected native byte[] encrypt(byte[] arr);
    /**
     * Native transform of the licence bytes; the constructor calls it with 1 and parses the result
     * as JSON text.
     */
    private native byte[] Aes(byte[] ori, int len);
    
    private OnBleNotification notification;
    private OutputStream output;
    /**
     * Accumulates incoming chunks until a whole packet is present; receiveOffset is its fill
     * level.
     */
    private byte[] receiveBuffer;
    /**
     * Holds the last complete packet; parseSettings, verifyPacket and the dispatch in getArray all
     * read from it, and it is only written inside getArray's lock.
     */
    private byte[] packetBuffer;
    /**
     * True once the 8-byte header has been seen and packetLength is known for the packet in
     * progress.
     */
    private boolean receiving;
    private int packetLength;
    private int receiveOffset;
    private ComposePacket composer;
    /**
     * Sleep parts 1, 2 and 3, each 120 bytes, are copied here at offsets 0, 120 and 240 before all
     * 360 bytes go to getSleepParser.
     */
    private byte[] sleepBuffer =new byte[360];
    /**
     * Caps the licence: only a single read of up to 512 bytes is used.
     */
    private byte[] licenceBuffer = new byte[512];
    /**
     * Set only at the end of a successful constructor; writePacket drops everything while it is
     * false.
     */
    private boolean ready = false;
    /**
     * Set by getSpData so that the next 0x4 reply starts a step request instead of reporting
     * onSetTime.
     */
    private boolean waitingSpData = false;
    /**
     * Reads the asset named after the package name plus _licence.mil and decrypts it. The result
     * must be JSON with a type key and a packet value equal to the app's package name. Unless type
     * is 1, it must also carry an Invaluable value no lower than today's yyyyMMdd number. Any
     * failure throws before ready is set, so no object is produced.
     */
    public Parser(OutputStream output, Context context, String licence) throws Exception {

    	InputStream licenceFile = null;
try{
    	 licenceFile = context.getAssets().open(new StringBuilder()
    			.append(context.getPackageName()).append("_licence.mil")
    			.toString());
} catch (Exception ex) {
    licenceFile = null;
}
       
        // Any failure to open the asset was folded into null above, so a missing file and an
        // unreadable one both surface as the same licence not found message.
        if (licenceFile == null){
            throw(new Exception("licence not found"));
        }
        // read returns -1 for an empty file, which is rejected below; otherwise num is at most
        // 512.
        int num = licenceFile.read(licenceBuffer);
       
        if (num < 0){
            throw (new Exception("licence empty"));
        }
        // Only the num bytes actually read are handed to Aes, not the whole 512-byte buffer.
        byte[] licenceBytes  = new byte[num];
        System.arraycopy(licenceBuffer, 0, licenceBytes, 0, num);
        
        byte[] jsonBytes = Aes(licenceBytes, 1);
        JSONObject licenceJson =new JSONObject(new String(jsonBytes));
        if (!licenceJson.has("type")){
            throw (new Exception("licence miss value"));
        }
        // Both sides compare as plain integers: today formatted as yyyyMMdd is a number that grows
        // each day, so a stored value below it fails. Type 1 skips this check entirely.
        if (licenceJson.optInt("type", 0) != 1){
            if (licenceJson.optLong("Invaluable", 0) < (Integer.valueOf(new SimpleDateFormat(
        			"yyyyMMdd").format(new Date())))) {
            throw (new Exception("licence time out"));
            }
        }
        // The licence is bound to one package: the packet field must equal the running app's
        // package name exactly.
        if(!(context.getPackageName()).equals(licenceJson.optString("packet"))){
            throw (new Exception("licence packet error"));
        }
        
        // Both buffers are 1024 bytes, which bounds the largest packet getArray will accept.
        this.receiving = false;
        this.packetBuffer = new byte[1024];
        this.receiveBuffer = new byte[1024];
        this.packetLength = 0;
        this.receiveOffset = 0;
        this.output = output;
        // Every outgoing packet is built by this composer, which is created with this Parser.
        this.composer = new ComposePacket(context, this);
        this.ready = true;
        
     
    }
    /**
     * Returns exactly the low 8 bits of b as 0/1 characters. Short positive strings are
     * left-padded: for b = 5 the result of toBinaryString is 101 with len 3, and characters 3 to
     * 11 of 00000000101 give 00000101. A negative b sign-extends to 32 characters, and the same
     * substring keeps the last 8, so -1 gives 11111111.
     */
    private	static String toBinaryPadded(byte b) {
		String s = Integer.toBinaryString(b);
		int len = s.length();
		if (len < 8 || b < 0) {
			  return ("00000000" + s).substring(len, len+8);
		}
		else {
			return s;
		}
	}
    /**
     * Asks for the next step-data record; getArray calls this after step sub-commands 1, 2 and 3,
     * so the chain continues until a sub-command 0 packet ends it.
     */
    private void sendSpRequest()
    {
    	byte[] pack = composer.composeSpRequest((byte)0);
    	writePacket(pack);
    }
    /**
     * Writes the whole buffer in one call. It does nothing before the constructor completes, and
     * I/O errors are only printed, so callers get no failure signal.
     */
    private void writePacket(byte[] buffer)
    {
    	if(!ready)
    		return;
    	try 
    	{
    		output.write(buffer, 0, buffer.length);
    	}
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    }
    
    /**
     * Decodes a settings report in packetBuffer into both a HashMap and a MilPreference, then
     * hands both to onGetSettings. Each setting is a tagged field that starts with 0x9e followed
     * by an id byte. Every block below rescans from offset 10 and takes only the first match, so
     * the order of fields in the packet does not matter.
     */
    private void parseSettings()
    {
    	MilPreference pre = new MilPreference();
    	HashMap hash = new HashMap();
    	// The packet length is big-endian in bytes 6 and 7: 0x00 and 0x40 give 64, so each scan
    	// stops before index 60.
    	int size = ((this.packetBuffer[7] & 0xFF) + ((this.packetBuffer[6] & 0xFF) << 8));
    	int index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x04))
        	{
    			// Step length is the byte at tag + 3, read unsigned, so 0 to 255; it goes into the
    			// map as an Integer.
    			int len = this.packetBuffer[(index + 3)] & 0xff;
        		hash.put("steplen", len );
        		pre.setStepLen( len );
        		break;
        	}
        	index++;
    	}
    	
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x05))
        	{
    			int v = this.packetBuffer[(index + 3)] & 0xff;
                // The map gets the raw Byte under Vibrate, while the preference is true only for
                // 1. Map value types differ per key, so readers must cast each key accordingly.
                hash.put("Vibrate", this.packetBuffer[(index + 3)]);
                pre.setVibrate( v == 1 );
                break;
        	}
        	index++;
    	}
    	
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x07))
        	{
    			// Two alarms of three bytes each follow at tag + 3: open flag, hour, minute. An
    			// alarm counts as open only when its flag is exactly 1.
    			byte oneOpen = this.packetBuffer[(index + 3)];
    			byte oneHour = this.packetBuffer[(index + 4)];
    			byte oneMin = this.packetBuffer[(index + 5)];
                byte twoOpen = this.packetBuffer[(index + 6)];
                byte twoHour = this.packetBuffer[(index + 7)];
                byte twoMin = this.packetBuffer[(index + 8)];
                MilPreference.MilAlarm oneAlarm = new MilPreference.MilAlarm();
                MilPreference.MilAlarm twoAlarm = new MilPreference.MilAlarm();
                oneAlarm.hour = oneHour;
                oneAlarm.min = oneMin;
                oneAlarm.isOpen = oneOpen == 1;
                twoAlarm.hour = twoHour;
                twoAlarm.min = twoMin;
                twoAlarm.isOpen = twoOpen == 1;
        		// Optional workday sub-field: if another 0x9e 0x23 tag sits right after the six
        		// alarm bytes, bytes + 11 and + 12 hold one day mask per alarm. Otherwise workDays
        		// keeps MilAlarm's default.
        		if (((this.packetBuffer[(index + 9)] & 0xff) == 0x9e)
        				&& (this.packetBuffer[(index + 10)] == 0x23))
        		{
        			String first = "";
					StringBuffer sb = new StringBuffer();
                    String second = "";
                    StringBuffer sbSecond = new StringBuffer();
        			first = toBinaryPadded(this.packetBuffer[(index + 11)]);
                    
                    second = toBinaryPadded(this.packetBuffer[(index + 12)]);
                    // Drops the top bit and joins the other seven with dashes: mask 0x3E is
                    // 00111110, which becomes 0-1-1-1-1-1-0.
                    for(int i=1;i<first.length();i++)
                    {
                    	sb.append(first.charAt(i));
                    	if(i!=first.length()-1)
                    		sb.append("-");
                    }
                    oneAlarm.workDays = sb.toString();
                    for(int i=1;i<second.length();i++)
                    {
                    	sbSecond.append(second.charAt(i));
                    	if(i!=second.length()-1)
                    		sbSecond.append("-");
                    }
                    twoAlarm.workDays = sbSecond.toString();
                    hash.put("oneAlarmWeek", sb.toString());
                    hash.put("twoAlarmWeek",sbSecond.toString());
        		}
        		
                // The six raw alarm bytes are also exposed unchanged under AlarmsSettings.
                byte[] dst = new byte[6];
                System.arraycopy(this.packetBuffer, (index + 3), dst, 0, 6);
                hash.put("AlarmsSettings", dst);

                ArrayList alarms = new ArrayList();
                alarms.add(oneAlarm);
                alarms.add(twoAlarm);
                pre.setAlarms(alarms);
        		break;
        	}
        	index++;
    	}
    	
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x0d))
        	{
    			// In tag 0x0d the language byte is at + 4 and the lift-wrist flag at + 5; byte + 3
    			// is not read. Both go into the map as raw Bytes.
    			byte liftwrist = this.packetBuffer[(index + 5)];
                hash.put("liftwrist", liftwrist);
                byte language = this.packetBuffer[(index + 4)];
                hash.put("languge", language);
                pre.setHandsUp( liftwrist == 1);
                pre.setLanguge(language);
        		break;
        	}
    		
        	index++;
    	}	
    	
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x10))
        	{
    			// Anti-lost goes into the map as a Boolean, unlike the raw values stored for the
    			// other flags.
    			byte v = this.packetBuffer[(index + 3)];
    			hash.put("isAntiLost",  v == 1); 
        		pre.setAntiLost( v == 1);
        		break;
        	}
        	index++;
    	}
    	
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x25))
        	{
        		byte v = this.packetBuffer[(index + 3)];
        		// This value goes into the map as an Integer.
        		hash.put("pressVibrate", (int)v);
        		pre.setPressVibrate( v == 1);
        		break;
        	}
        	index++;
    	}
    	
        String deviceName = "";
    	index = 10;
    	while (index < (size - 4))
        {
        	if (((this.packetBuffer[index] & 0xff) == 0x9e)
        			&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x14))
        	{
        		// String fields share one layout: a length at tag + 2, then that many bytes from
        		// tag + 3, cut short at the first zero byte, with each byte cast straight to a
        		// char. The length is compared signed, so a value of 0x80 or more reads as
        		// negative and yields no characters. The map and the preference are rewritten
        		// after each char and end up holding the full string.
        		int i = 0;
        		while (i < this.packetBuffer[(index + 2)])
                {
        			if (this.packetBuffer[(index + 3 + i)] == 0)
        			 {
        				break;
        			 }
    			   deviceName += (char)this.packetBuffer[(index + 3 + i)];
    			   hash.put("deviceName", deviceName); 
    			   pre.setDeviceName(deviceName);
        			i++;
        		 }
        		break;
        	}
    		index++;
    	}
    	
    	String deviceId = "";
    	index = 10;
    	while (index < (size - 4))
    	{
    		// The device id is matched only when its length byte is exactly 0x10, that is 16
    		// bytes.
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x15)
    				&& ((this.packetBuffer[(index + 2)] & 0xff) == 0x10))
        	{
        		int i = 0;
				while (i < this.packetBuffer[(index + 2)]) 
				{
    				if (this.packetBuffer[(index + 3 + i)] == 0)
    					break;
    				deviceId += (char)this.packetBuffer[(index + 3 + i)];
    				hash.put("deviceId", deviceId);
    				pre.setDeviceId(deviceId);
				i++;
        		}
				break;
        	}
        	index++;
    	}
    	
    	String hexDeviceVer = "";
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x16))
        	{
        		int i = 0;
				while (i < this.packetBuffer[(index + 2)]) 
				{
    				if (this.packetBuffer[(index + 3 + i)] == 0)
    					break;
    				hexDeviceVer += (char) packetBuffer[(index + 3 + i)];
    				hash.put("hexVer", hexDeviceVer);
    				pre.setHexVersion(hexDeviceVer);
    				i++;
        		}
				break;
        	}
        	index++;
    	}
    	
    	// the following values are read but not reported
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x17))
        	{
    			String mcuTempVer = "";
        		int i = 0;
				while (i < this.packetBuffer[(index + 2)]) 
				{
    				if (this.packetBuffer[(index + 3 + i)] == 0)
    					break;
    				mcuTempVer += (char)this.packetBuffer[(index + 3 + i)];
				i++;
        		 }
				break;
        	}
        	index++;
    	}
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x18))
        	{
    			String mcuVer = "";
        		int i = 0;
				while (i < this.packetBuffer[(index + 2)]) 
				{
    				if (this.packetBuffer[(index + 3 + i)] == 0)
    					break;
    				mcuVer += (char)this.packetBuffer[(index + 3 + i)];
				i++;
        		 }
				break;
        	}
        	index++;
    	}
    	index = 10;
    	while (index < (size - 4))
    	{
    		if (((this.packetBuffer[index] & 0xff) == 0x9e)
    				&& ((this.packetBuffer[(index + 1)] & 0xff) == 0x19))
        	{
    			String flashSize = "";
        		int i = 0;
				while (i < this.packetBuffer[(index + 2)]) 
				{
    				if (this.packetBuffer[(index + 3 + i)] == 0)
    					break;
    				flashSize += (char)this.packetBuffer[(index + 3 + i)];
				i++;
        		 }
				break;
        	}
        	index++;
    	}
    	
    	// The listener is optional; without one the decoded settings are discarded.
    	if(notification!=null)
    	{
    		notification.onGetSettings(hash, pre);
    	}
    }
    
/**
 * Checks the two trailing check bytes. getSecretCode gives the packet length; the first len - 2
 * bytes are copied into a len-sized array whose last two bytes stay zero, and encrypt transforms
 * it. The packet passes only if both of its last two bytes match the result. Any exception, such
 * as one from a bad length, yields false.
 */
private boolean verifyPacket(byte[] arr){
    boolean res = false;
    try{
        int len = getSecretCode(arr);
        byte[] tempArr = new byte[len];
        System.arraycopy(arr, 0, tempArr, 0, len-2);
        byte[] secArr = encrypt(tempArr);
        if (!((secArr[(len - 2)] != arr[(len - 2)]) || (secArr[(len - 1)] != arr[(len - 1)])))
        	res = true;
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return res;
}

    /**
     * Native readers for the activity values of a packet; they serve both current (sub-command 3)
     * and history (sub-command 1) packets.
     */
    public native int getCurrentBat(byte[] arr);
    public native int getCurrentDis(byte[] arr);
    public native int getCurrentCal(byte[] arr);
    public native int getCurrentStep(byte[] arr);
    /**
     * Native decoders for raw steps, the check length, the raw payload length and the assembled
     * 360-byte sleep buffer.
     */
    private native Raw[] getRawSteps(byte[] arr);
    private native int getSecretCode(byte[] arr);
    private native int getDetailCode(byte[] arr);
    private native Sleep getSleepParser(byte[] buffer);

    /**
     * Starts the three-part sleep transfer by requesting part 1; getArray requests parts 2 and 3
     * as each earlier part arrives.
     */
    public void SendGetSleep()
    {
    	byte[] pack = composer.composeDataRequest((byte)4, (byte)1);
    	writePacket(pack);
    }
    /**
     * Feeds len bytes of received data. Chunks are appended to receiveBuffer, and once 8 bytes are
     * present the big-endian length in bytes 6 and 7 is read. When that many bytes have arrived,
     * the packet is copied to packetBuffer and dispatched on byte 8. All of this, including
     * listener callbacks, runs under the receiveBuffer lock.
     */
    public void getArray(byte[] arr,int len)
    {
    	if (receiveBuffer == null)
    	{
    		return;
    	}
    	
    	synchronized (receiveBuffer) 
    	{
    		try {
    			// A full buffer resets assembly, and this chunk is dropped.
    			if (receiveOffset >= receiveBuffer.length)
            	{
            		receiveOffset = 0;
            		return;
            	}
    			// Null, negative, oversized or overflowing input also resets assembly, discarding
    			// any partial packet.
    			if (arr == null || len < 0 || len > arr.length
    					|| len > receiveBuffer.length - receiveOffset)
    			{
    				receiveOffset = 0;
    				receiving = false;
    				return;
    			}
    			System.arraycopy(arr, 0, receiveBuffer, receiveOffset, len);
    			receiveOffset = (receiveOffset + len);

    			if ((!receiving) && (receiveOffset >= 8)) {
    			packetLength =(receiveBuffer[6] &  0xFF) << 8;
    			    packetLength += receiveBuffer[7] &  0xFF;
    			    // Declared lengths above 1024 cannot fit and reset assembly; for example,
    			    // bytes 0x04 0x01 give 1025.
    			    if (packetLength > packetBuffer.length || packetLength > receiveBuffer.length)
    			    {
    			    	receiveOffset = 0;
    			    	packetLength = 0;
    			    	return;
    			    }
    			    receiving =true;
    			}
    			    
    			// Example: with a declared length of 20, chunks of 8 and 8 return here, and a
    			// third chunk of 8 completes the packet. The offset then resets to 0, so the four
    			// bytes beyond the packet are not kept.
    			if ((!receiving) || (receiveOffset < packetLength)) {
    			    return;
    			}
    			receiveOffset=0;
    			receiving = false;
                System.arraycopy(receiveBuffer, 0, packetBuffer, 0, packetLength);
                
                // Byte 8 is the command: 0x4 time reply, 0x8 data, 0x92 device off, 0x90 call
                // event, 0x9e settings.
                switch (packetBuffer[8]&0xFF) {
                case 0x4:
                	// The waiting state is consumed here, so only the first 0x4 packet after
                	// getSpData starts step polling.
                	if(waitingSpData)
                	{
                		waitingSpData = false;
                		sendSpRequest();
                		break;
                	}
                	if(notification!=null)
                	{
                		notification.onSetTime();
                	}
                	break;
                case 0x8:
                	// Every 0x8 packet must pass verifyPacket first; on failure the listener gets
                	// the sub-command byte and nothing else is decoded.
                	if(!verifyPacket(packetBuffer))
                	{
                		if(notification!=null)
                    	{
                    		notification.onCrcError(packetBuffer[9]);
                    	}
                		receiveOffset = 0;
                		return;
                	}
                	// Byte 9 is the data sub-command, and the cases handle each kind of record.
                	switch (packetBuffer[9]) {
					case 0:
	                    if (notification!=null)
	                    	notification.onSpDataFinished();
						break;
					case 3:
					{
	                    byte[] tempPacket = this.packetBuffer;
	                    if (verifyPacket(tempPacket))
	                    {
                            // Battery, calories, steps and distance are read by native code, and
                            // the next record is requested whether or not a listener is set.
                            long battery = getCurrentBat(tempPacket);
	                        long calorie = getCurrentCal(tempPacket);
	                        long step = getCurrentStep(tempPacket);
	                        long distance = getCurrentDis(tempPacket);

	                        if (notification != null)
	                            notification.onGetCurSp(step, distance, calorie, battery);
	                    }

	                    sendSpRequest();
					}
						break;
					case 1:
					{
	                    byte[] tempPacket = this.packetBuffer;
	                    if (verifyPacket(tempPacket))
	                    {
                            // The date comes from bytes 11 to 13: the year is byte 11 plus 2000,
                            // followed by month and day, each zero-padded into yyyy-MM-dd text.
                            String dateString = String.format("%1$04d-%2$02d-%3$02d", ((tempPacket[11] & 0xFF) + 0x7D0), (tempPacket[12] & 0xFF), tempPacket[13] & 0xFF);
                            long calorie = getCurrentCal(tempPacket);
                            long step = getCurrentStep(tempPacket);
                            long distance = getCurrentDis(tempPacket);

	                        if (notification != null)
	                        	notification.onGetHisSp(dateString, step, distance, calorie);
	                    }

	                    sendSpRequest();
					}
						break;
					case 2:
					{
	                    if (!verifyPacket(this.packetBuffer))
	                        break;

	                    // The raw payload length comes from native code plus 12, and only that
	                    // slice of the packet is passed to getRawSteps.
	                    len = getDetailCode(this.packetBuffer) + 12;

	                    byte[] tempPacket = new byte[len];

	                    System.arraycopy(this.packetBuffer, 0, tempPacket, 0, len);
	                    if (notification != null) {
	                        notification.onGetRawSp(getRawSteps(tempPacket));
	                    }

	                    sendSpRequest();
					}
						break;
					case 4:
	                    // Byte 10 numbers the sleep part. Parts must arrive as 1, 2, 3, because
	                    // each one triggers the request for the next and part 3 parses the whole
	                    // buffer.
	                    switch (packetBuffer[10])
	                    {
	                        case 0x1:
	                        	System.arraycopy(packetBuffer, 11, sleepBuffer, 0, 120);
	                        	byte[] pack = composer.composeDataRequest((byte)4, (byte)2);
	                        	writePacket(pack);
	                            break;
	                        case 0x2:
	                            System.arraycopy(packetBuffer, 11, sleepBuffer, 120, 120);
	                            pack = composer.composeDataRequest((byte)4, (byte)3);
	                            writePacket(pack);
	                            break;
	                        case 0x3:
	                            System.arraycopy(packetBuffer, 11, sleepBuffer, 240, 120);
	                            Sleep sleep = getSleepParser(sleepBuffer);
	                            if(notification!=null)
	                            	notification.onGetSleepData(sleep);
	                            break;
	                        default:
	                            break;
	                    }
						break;
					case 5:
					{
	                    byte[] tempPacket = this.packetBuffer;
	                    if (!verifyPacket(tempPacket))
	                        break;
	                    long total = 0;
	                    long rest = 0;
	                    long sleepTime = 0;
	                    long activeTime = 0;
	                    // Two big-endian 32-bit values: total from bytes 10 to 13, and rest from
	                    // bytes 14 to 17.
	                    total = (tempPacket[10] & 0xFF) << 24;
	                    total += (tempPacket[11]&0xFF) << 16;
	                    total += (tempPacket[12]&0xFF) << 8;
	                    total += (tempPacket[13]&0xFF);
	                    
	                    rest = (tempPacket[14]&0xFF) << 24;
	                    rest += (tempPacket[15]&0xFF) << 16;
	                    rest += (tempPacket[16]&0xFF) << 8;
	                    rest += (tempPacket[17]&0xFF);
                        // Scaling: total 10 gives sleepTime 60, and rest 3 gives activeTime 300;
                        // total itself goes out as the first argument. Unlike sub-commands 1 to 3,
                        // no further request is sent.
                        sleepTime = total * 6;
                        activeTime = rest * 100;

	                    if (notification != null) {
	                        notification.onGetAdvSp(total, sleepTime, activeTime);
	                    }
					}
						break;
					case 6:
					{
	                    byte[] tempPacket = this.packetBuffer;
	                    // Byte 10 chooses between a block of stored heart-rate days (1) and a
	                    // single live reading (2); both reach only OnBleHrNotification listeners.
	                    switch (((tempPacket[10]&0xFF)))
	                    {
	                    case 1:
	                    {
	                        // The payload length is the packet length minus 13. Records are 28
	                        // bytes from offset 11: a two-byte big-endian year, month, day, then
	                        // 24 bytes. For a packet length of 69, len is 56 and two records are
	                        // read, at indexes 0 and 28. A payload of 24 bytes or less is ignored.
	                        len = ((tempPacket[6]&0xFF) << 8) + (tempPacket[7]&0xFF) - 13;
	                        if(len>24)
	                        {
	                            byte[] hrData = new byte[len];
	                            System.arraycopy(tempPacket, 11, hrData, 0, len);

	                            ArrayList hrs = new ArrayList();
	                            int index = 0;
	                            while (index < len)
	                            {
	                                String dateString = String.format("%1$04d-%2$02d-%3$02d",
	                                		((tempPacket[index + 11]&0xFF) << 8) + (tempPacket[index + 12]&0xFF),
	                                		tempPacket[index + 13]&0xFF,
	                                		tempPacket[index + 14]&0xFF);
	                                byte[] oneHrData = new byte[24];
	                                System.arraycopy(tempPacket, index + 15, oneHrData, 0, 24);
	                                hrs.add(new HeartRate(dateString, oneHrData));
	                                index += 28;
	                            }
	                            if (notification != null) {
	                                if (notification instanceof OnBleHrNotification)
	                                    ((OnBleHrNotification)notification).onReadHeartRateDatas(hrs);
	                            }
	                        }
	                    }
	                        break;
	                    case 2:
	                    {
	                        // A reading of zero is not reported.
	                        if((tempPacket[11]&0xFF) > 0) {
	                            if (notification != null) {
	                                if (notification instanceof OnBleHrNotification) {
	                                     ((OnBleHrNotification)notification).receiveHeartRate(tempPacket[11]&0xFF);
	                                }
	                            }
	                        }
	                    }
	                        break;
	                    default:
	                        break;
	                    }
					}
						break;
					default:
						break;
					}
                	break;
                // Command 0x92 only signals onDeviceoff; its payload is not read.
                case 0x92:
                	if(notification!=null)
                	{
                		notification.onDeviceoff();
                	}
					break;
                case 0x90:
					// Only the sequence 0x01, 0x90, 0x04 in bytes 9 to 11 is recognised, and it
					// reports onGetCallphone; any other values are ignored.
					switch (packetBuffer[9]) 
					{
					case 0x1:
						switch (packetBuffer[10] & 0xFF) 
						{
						case 0x90:
							switch (packetBuffer[11]) 
							{
							case 0x4:
								if(notification!=null)
								{
									notification.onGetCallphone();
								}
								break;

							default:
								break;
							}
							break;

						default:
							break;
						}
						break;
					default:
						break;
					}
                	
					break;
                case 0x9e:
                	// A byte 9 of 0 is an acknowledgement whose byte 11 is a setting id, the same
                	// ids parseSettings reads. A byte 9 of 1 is decoded as a full settings report.
                	switch (packetBuffer[9]) 
                	{
					case 0x0:
						switch (packetBuffer[11]) 
						{
						case 0x4:
                			if(notification!=null)
                			{
                				notification.onStepLenSet();
                			}
							break;
						
						case 0x5:
                			if(notification!=null)
                			{
                				notification.onVibrateSet();
                			}
							break;
						case 0x7:
                			if(notification!=null)
                			{
                				notification.onAlarmSet();
                			}
							break;
						case 0xd:
                			if(notification!=null)
                			{
                				notification.onAirDisplaySet();
                			}
							break;
						case 0x10:
                			if(notification!=null)
                			{
                				notification.onAntiLostSet();
                			}
							break;
						case 0x25:
                			if(notification!=null)
                			{
                				notification.onPressVibrateSet();
                			}
							break;
						default:
                			// Unrecognised ids go to onSettingsChanged as the raw, signed byte.
                			if(notification!=null)
                			{
                				notification.onSettingsChanged(packetBuffer[11]);
                			}
							break;
						}
						break;
					case 0x1:
						parseSettings();
						break;
					default:
						break;
					}
                default:
                    	break;
                }
			} catch (Exception e) {
				// Any exception during assembly or dispatch resets the offset and is only printed,
				// so the packet is dropped without a callback.
				receiveOffset = 0;
				e.printStackTrace();
			}
		}
    	
    }
	
	/**
	 * May be null; every callback site checks for it before calling.
	 */
	public void setOnBleNotification(OnBleNotification onBleNotification)
	{
		this.notification = onBleNotification;
	}
	public void SendCallWithNumber(String callNumber)
	{
    	byte[] pack = composer.composeCallWithNumber(callNumber);
    	writePacket(pack);
	}
	public void SendCallIncome(String callNumber)
	{
    	byte[] pack = composer.composeCallIncome(callNumber);
    	writePacket(pack);
	}
	public void SendCallEnd()
	{
    	byte[] pack = composer.composeCallEnd();
    	writePacket(pack);
	}
	
	public void sendPressVibrate(boolean enable)
	{
    	byte[] pack = composer.composePressVibrate(enable);
    	writePacket(pack);
	}
	
	public void readIsAntiLost()
	{
    	byte[] pack = composer.composeReadAntiLost();
    	writePacket(pack);
	}
	public void setIsAntiLost(boolean isAntiLost)
	{
    	byte[] pack = composer.composeAntiLost(isAntiLost);
    	writePacket(pack);
	}
	
	/**
	 * Expects at least six ints: open flag, hour and minute for alarm one, then the same for alarm
	 * two. A flag counts as open only when it equals 1, matching how parseSettings reads alarms.
	 */
	public void setAlarm(int[] alarms, String onesWorkDays, String twosWorkDays )
	{
        boolean oneisopen = alarms[0] == 1;
        int onehour = alarms[1];
        int onemin = alarms[2];
        boolean twoisopen = alarms[3] == 1;
        int twohour = alarms[4];
        int twomin = alarms[5];
    	byte[] pack  = composer.composeAlarm(oneisopen, onehour, onemin, twoisopen, twohour, twomin, onesWorkDays, twosWorkDays);
    	writePacket(pack);
	}
	
	public void setVibrateEn(boolean isEnVibrate)
	{
    	byte[] pack = composer.composeVibrate(isEnVibrate);
    	writePacket(pack);
	}
	public void setStepLen(int stepLen)
	{
    	byte[] pack = composer.composeStepLen(stepLen);
    	writePacket(pack);
	}
	/**
	 * SendNotification and SendPhoneCall share composeNotification and differ only in its last
	 * flag, which is false here and true for SendPhoneCall.
	 */
	public void SendNotification(String source, String values)
			throws UnsupportedEncodingException
	{
    	byte[] pack = composer.composeNotification(source, values, false);
    	writePacket(pack);
	}
	
	public void SendPhoneCall(String source, String values)
			throws UnsupportedEncodingException
	{
    	byte[] pack = composer.composeNotification(source, values, true);
    	writePacket(pack);
	}
	
	public void SendMsgIncome()
	{
    	byte[] pack = composer.composeMsgIncome(1);
    	writePacket(pack);
	}
	
	public void readConfig()
	{
    	byte[] pack = composer.composeReadConfig();
    	writePacket(pack);
	}
	
	public void setSitLong(boolean isEnable, 
			int amstartHour,
    		int amstartMin,
    		int amendHour,
    		int amendMin,
    		int amstepGoal,
    		boolean isPmEnable,
    		int pmstartHour,
    		int pmstartMin,
    		int pmendHour,
    		int pmendMin,
    		int pmstepGoal)
	{
    	byte[] pack = composer.composeSitLong(isEnable, amstartHour, amstartMin, amendHour, amendMin, amstepGoal, isPmEnable, pmstartHour,
                pmstartMin, pmendHour, pmendMin, pmstepGoal );
    	writePacket(pack);
	}
	/**
	 * true maps to 0 and false to 1 in the hour-format packet.
	 */
	public void setHZAir(boolean is24H )
	{
    	byte[] pack = composer.composeHourFormat( is24H ? 0: 1);
    	writePacket(pack);
	}
	public void sendAirDisplay(int screentype, int gesturetype)
	{
    	byte[] pack = composer.composeAirDisplay(screentype, gesturetype);
    	writePacket(pack);
	}
	
	public void readHeartRate()
	{
		byte[] pack = this.composer.composeReadHeartRate();
		writePacket(pack);
	}
	/**
	 * waitingSpData stays set until the next 0x4 packet of any origin, which is then used as the
	 * trigger and not reported as onSetTime.
	 */
	public void getSpData()
	{
		waitingSpData = true;
		setTime(Calendar.getInstance());
	}

	/**
	 * Time writes are serialised on this Parser's monitor; the other send methods take no lock.
	 */
	public void setTime(int year, int month, int date)
	{
		synchronized (this) {
			writePacket(this.composer.composeTime(year, month, date));
		}
	}
	public void setTime(Calendar cal)
	{
		synchronized (this) {
			writePacket(this.composer.composeCalendarTime(cal));
		}
	}
}
