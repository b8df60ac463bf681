/*
 * Carries a device status snapshot as plain fields: host, uptime, memory and flash figures, a list
 * of network device names, per-client and per-process lists, a network state block and total up
 * and down speeds. Each value is stored and returned as given, with no parsing or checks, so
 * numeric-looking fields such as memtotal stay strings. The four nested classes are non-static
 * inner classes, so each instance is bound to the Status that created it.
 */
package com.tornerio.vo;

import java.io.Serializable;
import java.util.List;

public class Status implements Serializable {

	private String date;
	private String system;
	private String uptime;
	private String uptime_human_readable;
	private String flash_size;
	private String time;
	private String model;
	private String memtotal;
	private String memfree;
	private String hostname;
	/**
	 * The array is stored and returned as the same reference, so a caller that changes its
	 * elements changes this Status.
	 */
	private String[] net_devices;
	/**
	 * Both list fields stay null until set; nothing here creates an empty list.
	 */
	private List<ClientCount> client_count;
	private List<ProcessList> process_list;
	private Network  network;
	private String open;
	private String upgrade_status;
	private Total_speed total_speed;
	
	
	public Total_speed getTotal_speed() {
		return total_speed;
	}
	public void setTotal_speed(Total_speed total_speed) {
		this.total_speed = total_speed;
	}
	public String getUpgrade_status() {
		return upgrade_status;
	}
	public void setUpgrade_status(String upgrade_status) {
		this.upgrade_status = upgrade_status;
	}

	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public String getFlash_size() {
		return flash_size;
	}
	public void setFlash_size(String flash_size) {
		this.flash_size = flash_size;
	}
	public String getUptime_human_readable() {
		return uptime_human_readable;
	}
	public void setUptime_human_readable(String uptime_human_readable) {
		this.uptime_human_readable = uptime_human_readable;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getUptime() {
		return uptime;
	}
	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getMemtotal() {
		return memtotal;
	}
	public void setMemtotal(String memtotal) {
		this.memtotal = memtotal;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getMemfree() {
		return memfree;
	}
	public void setMemfree(String memfree) {
		this.memfree = memfree;
	}
	public List<ClientCount> getClient_count() {
		return client_count;
	}
	public void setClient_count(List<ClientCount> client_count) {
		this.client_count = client_count;
	}
	public String[] getNet_devices() {
		return net_devices;
	}
	public void setNet_devices(String[] net_devices) {
		this.net_devices = net_devices;
	}

	public List<ProcessList> getProcess_list() {
		return process_list;
	}
	public void setProcess_list(List<ProcessList> process_list) {
		this.process_list = process_list;
	}
	public Network getNetwork() {
		return network;
	}
	public void setNetwork(Network network) {
		this.network = network;
	}
	/**
	 * Serializing a ProcessList also writes its enclosing Status, because an inner class holds a
	 * hidden reference to it. The all-caps accessors keep bean names equal to the field names:
	 * getPID gives the property PID, because a name whose first two letters are capitals is not
	 * lowercased.
	 */
	public class ProcessList implements Serializable{
		private String USER;
		private String PID;
		private String CPU;
		private String STAT;
		private String VSZ;
		private String PPID;
		private String COMMAND;
		private String MEM;
		
		public String getCPU() {
			return CPU;
		}
		public void setCPU(String cPU) {
			CPU = cPU;
		}
		public String getMEM() {
			return MEM;
		}
		public void setMEM(String mEM) {
			MEM = mEM;
		}
		public String getPID() {
			return PID;
		}
		public void setPID(String pID) {
			PID = pID;
		}
		public String getPPID() {
			return PPID;
		}
		public void setPPID(String pPID) {
			PPID = pPID;
		}
		public String getSTAT() {
			return STAT;
		}
		public void setSTAT(String sTAT) {
			STAT = sTAT;
		}
		public String getUSER() {
			return USER;
		}
		public void setUSER(String uSER) {
			USER = uSER;
		}
		public String getVSZ() {
			return VSZ;
		}
		public void setVSZ(String vSZ) {
			VSZ = vSZ;
		}
		public String getCOMMAND() {
			return COMMAND;
		}
		public void setCOMMAND(String cOMMAND) {
			COMMAND = cOMMAND;
		}
		
		
	}
	
	/**
	 * Adds up and down speeds, a flag, a name, a MAC and an IP to whatever ConnectClient declares.
	 * As an inner class it must be built from a Status instance, as in status.new ClientCount().
	 */
	public class ClientCount extends ConnectClient implements Serializable{
		
		private String net_up_speed;
		private String net_down_speed;
		
		
		private String flag;
		private String name;
		private String mac;
		private String ip;
		public String getFlag() {
			return flag;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public String getNet_down_speed() {
			return net_down_speed;
		}
		public void setNet_down_speed(String net_down_speed) {
			this.net_down_speed = net_down_speed;
		}
		public String getNet_up_speed() {
			return net_up_speed;
		}
		public void setNet_up_speed(String net_up_speed) {
			this.net_up_speed = net_up_speed;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getMac() {
			return mac;
		}
		public void setMac(String mac) {
			this.mac = mac;
		}
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		
	}
	/**
	 * A separate type from WifiShd.Network, despite the same simple name and the same two fields,
	 * so a value of one cannot be assigned to the other.
	 */
	public class Network implements Serializable{
		private String status;
		private String mode;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
	}
	/**
	 * Holds the overall up and down speed strings, the same pair that ClientCount keeps for each
	 * client; nothing here sums the clients into it.
	 */
	public class Total_speed implements Serializable{
		private String net_up_speed;
		private String net_down_speed;
		public String getNet_up_speed() {
			return net_up_speed;
		}
		public void setNet_up_speed(String net_up_speed) {
			this.net_up_speed = net_up_speed;
		}
		public String getNet_down_speed() {
			return net_down_speed;
		}
		public void setNet_down_speed(String net_down_speed) {
			this.net_down_speed = net_down_speed;
		}
		
	}

}
