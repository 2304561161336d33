/*
 * Samples Linux /proc files into a snapshot of CPU load, per-CPU clock speed, system memory use
 * and JVM heap use. CPU load is a delta: setCpuStatFromProc keeps cumulative tick counters from
 * its previous read and divides the ticks gained since then. So the constructor's first read gives
 * load since boot, and each updateAllInfo gives load since the previous call. setCpuInfoFromProc
 * and setCpuStatFromProc both call setNumCPUs when they find a new CPU count, which reallocates
 * and zeroes every per-CPU array. I/O failures are swallowed and earlier values kept.
 */
package org.belletra.java.process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import org.belletra.java.util.General;

public class ServerStatus implements Serializable {
	private static final long serialVersionUID = 4592355118854739529L;
	
    // cpu load (fraction since last time queried)
    double cpu_load_user, cpuN_load_user[], cpu_load_idle, cpuN_load_idle[];
    
    public double getCpuLoadUser() { return cpu_load_user; }
    public double getCpuLoadIdle() { return cpu_load_idle; }
    
    // cpu counts (for intermediate data)
    int numCPUs = 0;
    /**
     * Filled only by setCpuInfoFromProc when the CPU count changes; any later setNumCPUs call
     * zeroes it.
     */
    int cpuN_mhz[];
    /**
     * Cumulative ticks from the previous /proc/stat read; each read stores new totals here and
     * uses the difference as its window.
     */
    long cpuN_count_user[],cpuN_count_idle[],cpuN_count_total[], cpu_count_user = 0,cpu_count_idle = 0,cpu_count_total = 0;
    
    /**
     * Fraction of physical memory not free, buffered or cached; the longs below hold the MemTotal
     * value (bytes when given in kB) and JVM heap bytes.
     */
    double mem_used_sys;
    long mem_avail_phys,  mem_used_java, mem_total_java;
    
    // cpu load (fraction since last time queried)
    public double getCpuCount() { return numCPUs; }
    /**
     * Valid cpuN runs from 0 to getCpuCount()-1.
     */
    public double getCpuLoadUser(int cpuN) { return cpuN_load_user[cpuN]; }
    public double getCpuLoadIdle(int cpuN) { return cpuN_load_idle[cpuN]; }
    public int getCpuMHz(int cpuN) { return cpuN_mhz[cpuN]; }

    // mem info, system and java
    public double getMemSysUse() { return mem_used_sys; }
    public long getMemSysPhysAvail() { return mem_avail_phys; }
    public long getMemJvmUsed() { return mem_used_java; }
    public long getMemJvmTotal() { return mem_total_java; }

    // reads a whole file, one line per newline
    StringBuffer loadFile(String fn) throws IOException {
        // Lines are rejoined with \n, so a non-empty result ends in a newline; the reader is
        // closed even when reading fails.
        StringBuffer sb = new StringBuffer();
        BufferedReader br =
          new BufferedReader(new FileReader(fn));
        try {
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
                sb.append("\n");
            }
        } finally {
            br.close();
        }
        return sb;
    }
    
    
    // maps the first whitespace-separated token of each line to all tokens of that line
    Hashtable<String,String[]> loadProcProps(String fn) throws IOException {
        Hashtable<String,String[]> p = new Hashtable<String,String[]>();
        BufferedReader br =
          new BufferedReader(new FileReader(fn));
        try {
            String s;
            while ((s = br.readLine()) != null) {
                // Splits on runs of whitespace, so leading whitespace yields an empty first token;
                // a later line with the same first token replaces an earlier one.
                String sp[] = s.split("\\s\\s*");
                if (sp.length>0) p.put(sp[0], sp);
            }
        } finally {
            br.close();
        }
        return p;
    }


    public void setMemFromProc() {
        try {
            // Each value is token 1 of its line; a missing key or bad number jumps to the catch,
            // leaving mem_used_sys unchanged while the JVM figures below are still refreshed.
            Hashtable<String,String[]> p = loadProcProps("/proc/meminfo");
            
            String avail[] = p.get("MemTotal:");
            mem_avail_phys = Long.parseLong(avail[1]);
            // kB is scaled by 1024: 16384 kB becomes 16,777,216.
            if (avail.length>=3 && avail[2].equals("kB")) mem_avail_phys *= 1024;
            
            String ma[] = p.get("MemFree:");
            long mem_free = Long.parseLong(ma[1]);
            if (ma.length>=3 && ma[2].equals("kB")) mem_free *= 1024;
            
            ma = p.get("Buffers:");
            long mem_bufs = Long.parseLong(ma[1]);
            if (ma.length>=3 && ma[2].equals("kB")) mem_bufs *= 1024;

            ma = p.get("Cached:");
            long mem_cac = Long.parseLong(ma[1]);
            if (ma.length>=3 && ma[2].equals("kB")) mem_cac *= 1024;
            
            // Example: 16384 kB total, 4096 free, 1024 buffers and 3072 cached give
            // (16384-8192)/16384 = 0.5; the kB scaling cancels out.
            mem_used_sys = 1.0*(mem_avail_phys - mem_free - mem_bufs - mem_cac) / mem_avail_phys;
            
        } catch (Exception e) {
        }
        
        // Heap figures come from Runtime whatever happened with /proc: used is total heap minus
        // free heap.
        mem_total_java = Runtime.getRuntime().totalMemory();
        mem_used_java = mem_total_java - Runtime.getRuntime().freeMemory();
        
    }

    /**
     * Every per-CPU array is replaced, so counters and MHz go back to zero and the next per-CPU
     * load covers ticks since boot.
     */
    protected void setNumCPUs(int n) {
        numCPUs = n;
        cpuN_count_user = new long[numCPUs];
        cpuN_count_idle = new long[numCPUs];
        cpuN_count_total = new long[numCPUs];
        cpuN_load_idle = new double[numCPUs];
        cpuN_load_user = new double[numCPUs];
        cpuN_mhz = new int[numCPUs];
        for (int i=0; i<numCPUs; i++) {
            cpuN_count_user[i]=0;
            cpuN_count_idle[i]=0;
            cpuN_count_total[i]=0;
        }
    }
    
    public void setCpuStatFromProc() {
        try {
            Hashtable<String,String[]> p = loadProcProps("/proc/stat");
            long cpu_diff_idle, cpu_diff_total, cpu_diff_user;
            String cpu[] = p.get("cpu");
            
            // Token 1 of the aggregate cpu line is user ticks, token 4 idle ticks, and total sums
            // every token after the label. Example: stored 100 user, 800 idle, 1000 total and new
            // 150, 1150, 1500 give 50/500 = 0.1 user and 350/500 = 0.7 idle.
            cpu_diff_idle = -cpu_count_idle;
            cpu_count_idle = Long.parseLong(cpu[4]);
            cpu_diff_idle += cpu_count_idle;

            cpu_diff_user = -cpu_count_user;
            cpu_count_user = Long.parseLong(cpu[1]);
            cpu_diff_user += cpu_count_user;

            cpu_diff_total = -cpu_count_total;
            cpu_count_total = 0;
            for (int i=1; i<cpu.length; i++) {
                cpu_count_total += Long.parseLong(cpu[i]);
            }
            cpu_diff_total += cpu_count_total;

            // With no ticks elapsed the previous fractions are kept instead of dividing by zero.
            if (cpu_diff_total>0) {
                cpu_load_idle = 1.0*cpu_diff_idle/cpu_diff_total;
                cpu_load_user = 1.0*cpu_diff_user/cpu_diff_total;
            }
            
            
            // do cpu-n counts too
            int numCPUs = 0;
            while (p.get("cpu"+numCPUs)!=null) numCPUs++;
            // The count comes from consecutive cpu0, cpu1, … keys; if it differs from the cpuinfo
            // count, the reallocation wipes the MHz values read there.
            if (numCPUs != this.numCPUs)
                setNumCPUs(numCPUs);
                
            // Same delta arithmetic per CPU, against that CPU's own stored counters.
            for (int n=0; n<numCPUs; n++) {
            
                cpu = p.get("cpu"+n);
                
                cpu_diff_user = -cpuN_count_user[n];
                cpuN_count_user[n] = Long.parseLong(cpu[1]);
                cpu_diff_user += cpuN_count_user[n];
                
                cpu_diff_idle = -cpuN_count_idle[n];
                cpuN_count_idle[n] = Long.parseLong(cpu[4]);
                cpu_diff_idle += cpuN_count_idle[n];
                
                cpu_diff_total = -cpuN_count_total[n];
                cpuN_count_total[n] = 0;
                for (int i=1; i<cpu.length; i++) {
                    cpuN_count_total[n] += Long.parseLong(cpu[i]);
                }
                cpu_diff_total += cpuN_count_total[n];
    
                if (cpu_diff_total>0) {
                    cpuN_load_idle[n] = 1.0*cpu_diff_idle/cpu_diff_total;
                    cpuN_load_user[n] = 1.0*cpu_diff_user/cpu_diff_total;
                }
                
            }
        } catch (IOException e) {
        }
    }
    
    public void setCpuInfoFromProc() {
        try {
            String cpuinfos = loadFile("/proc/cpuinfo").toString();
            // Splits so each piece after the first is the number from one "cpu MHz" line; hence
            // the CPU count is length-1 and values start at index 1.
            String cpumhz[] = cpuinfos.split("(\\n|\\A)(.*\\n(?!cpu MHz))*.*\\ncpu MHz\\s*:\\s*(?=\\d)|(\\n|\\A)(.*\\n(?!cpu MHz))*\\Z");
            // Arrays are resized and MHz filled only when the count differs and at least one value
            // was found, so otherwise earlier MHz values stay; each value is rounded, e.g. 2394.5
            // becomes 2395.
            if (numCPUs != cpumhz.length-1 && cpumhz.length>1) {
                setNumCPUs(cpumhz.length-1);
                for (int i=0; i<numCPUs; i++) {
                    cpuN_mhz[i] = (int)Math.round(Double.parseDouble(cpumhz[i+1]));
                }
            }            
        } catch (IOException e) {
        }
    }
    
    /**
     * Reading cpuinfo before stat lets the MHz values survive unless the two files disagree on the
     * CPU count; the first loads cover time since boot.
     */
    public ServerStatus() {
        setMemFromProc();
        setCpuInfoFromProc();
        setCpuStatFromProc();
    }
    
    /**
     * Reading stat first makes the loads cover the interval since the previous call.
     */
    public void updateAllInfo() {
        setCpuStatFromProc();
        setMemFromProc();
        setCpuInfoFromProc();
    }
    
    /**
     * Fractions become percent with one decimal: 0.12345 times 1000 rounds to 123, shown as 12.3.
     */
    public String toString() {
        StringBuffer infos = new StringBuffer(
                  "cpu-user:"+(Math.round(getCpuLoadUser()*1000.0)/10.0)+"%"
                 +" cpu-idle:"+(Math.round(getCpuLoadIdle()*1000.0)/10.0)+"%");
        infos.append(" cpu-ghz:");
        for (int i=0; i<numCPUs; i++) {
            if (i>0) infos.append(",");
            // MHz to GHz with one decimal: 2394 times 0.01 rounds to 24, shown as 2.4.
            infos.append( Math.round(getCpuMHz(i)*0.01)/10.0);
        }
        // Integer division by 100000 then /10.0 gives units of a million bytes: 1234567890 becomes
        // 12345, shown as 1234.5.
        infos.append(" mem-use:"+(Math.round(getMemSysUse()*1000.0)/10.0)+"%"
                 +" mem-jvm-mb:"+((getMemJvmUsed()/100000)/10.0)+"/"+((getMemJvmTotal()/100000)/10.0)
                );
        return infos.toString();
    }
    
    /**
     * Samples once, busy-loops on Math.random to raise user load, samples again, then samples
     * after a 300 ms sleep for comparison.
     */
    public static void main(String[] args) {

        ServerStatus ss = new ServerStatus();
        
        ss.printSnapshot();
        
        System.out.println("making lots of randoms");
        for (int i=0 ; i<10000000; i++) Math.random();
        
        ss.updateAllInfo();
        ss.printSnapshot();

        System.out.println("sleeping");
        try { Thread.sleep(300); } catch (Exception e) {}
        
        ss.updateAllInfo();
        ss.printSnapshot();
        
    }
    
    /**
     * Prints the summary line, then one user/idle line per CPU in percent to one decimal.
     */
    public void printSnapshot() {
        System.out.println(General.makeDateString()+"\n   "+this);
        for (int i=0; i<getCpuCount(); i++)
            System.out.println(
                     "     cpu-"+i+"-user:"+(Math.round(getCpuLoadUser(i)*1000.0)/10.0)+"%"
                    +" cpu-"+i+"-idle:"+(Math.round(getCpuLoadIdle(i)*1000.0)/10.0)+"%"
                  );
    }
  
    
}
