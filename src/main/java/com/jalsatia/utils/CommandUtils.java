/*
 * Pings each given host once on a background thread and passes the collected output to a listener.
 * Hosts are handled one after another. Each ping process is waited on before its output is read.
 * The listener receives one map entry per distinct host once all hosts are done, and it is called
 * on the background thread, not the main thread.
 */
package com.jalsatia.utils;

import com.jalsatia.common.url.Executable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandUtils {

    /**
     * 执行ping命令
     * @param urlList 地址列表
     * @param listener 回调
     */
    public static void execPing(final List<String> urlList, final PingCompleteListener listener){
        // A null or empty list starts no work, and the listener is never called.
        if(urlList != null && urlList.size()>0){
            ThreadUtils.runInBackground(new Executable() {
                @Override
                protected void execute() {
                    Iterator<String> iterator = urlList.iterator();
                    Map<String,String> resultMap = new HashMap<>();
                    while (iterator.hasNext()){
                        String url = iterator.next();
                        // -w 5 caps each ping at five seconds and -c 1 sends a single packet, so a
                        // list of n hosts can take up to about 5n seconds.
                        String ping = "/system/bin/ping -w 5 -c 1 " + url;
                        Process process = null;
                        try {
                            StringBuilder stringBuilder = new StringBuilder();
                            process = Runtime.getRuntime().exec(ping);
                            // Output is read only after the process exits, and its lines are
                            // joined with no separator.
                            process.waitFor();
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                            String line = null;
                            while((line=bufferedReader.readLine()) != null){
                                stringBuilder.append(line);
                            }
                            bufferedReader.close();
                            // The map is keyed by host, so a host listed twice keeps only its last
                            // result.
                            resultMap.put(url, stringBuilder.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the entry holds the exception's message instead of ping
                            // output.
                            resultMap.put(url, e.getMessage());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            resultMap.put(url, e.getMessage());
                        } finally {
                            if (process != null) {
                                // Runs on success and on both failure paths, so each host's
                                // process is destroyed before the next starts.
                                process.destroy();
                            }
                        }
                    }

                    if(listener != null){
                        listener.onPingComplete(resultMap);
                    }
                }
            });
        }
    }

    public static interface PingCompleteListener{
        public void onPingComplete(Map<String,String> resultMap);
    }

}
