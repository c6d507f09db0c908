/*
 * Loads the service tree from a local JSON file on a single background thread. getServiceTreeLocal
 * queues the load only when the tree source flag is 0 and the shared tree is null or empty. The
 * task reads ServiceTreeInfo.txt from the client directory and parses it. If the region is still
 * "Unknown" or the tree is still empty, it copies the file's region, vgroups and tree into the
 * shared client state. stop interrupts the thread and drops any queued load.
 */
package com.veltezo.operation.platform.tsg.client.service;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLocal {
    
    private final static Logger LOG = LoggerFactory.getLogger(ServiceLocal.class);
    
    ExecutorService executor = null;
    
    public ServiceLocal(){
        // One worker thread, so repeated calls run their loads one after another, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor();
    }
    
    /**
     * 调用入口
     */
    public void getServiceTreeLocal(){
        // Checked on the caller's thread, so two quick calls can both queue a load. The task
        // checks again before writing.
        if((0 == ServiceTree.getServiceTreeSource()) && (null == ServiceTree.getServiceTree() || 0 == ServiceTree.getServiceTree().size()) ){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    setServiceTreeLocal();
                }
            });
        }
    }
    
    /**
     * 从本地文件读取服务树
     */
    private void setServiceTreeLocal(){
        
        String dir = TSPCommonClient.getDir();
        dir = dir + File.separator + "ServiceTreeInfo.txt";
        String serviceTreeInfoJson = "";
        
        try {
            String encoding="UTF-8";//字符编码
            File file=new File(dir);
            if( file.isFile() && file.exists() ){ //判断文件是否存在
                InputStreamReader read = new InputStreamReader(new FileInputStream(file),encoding);//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                // Lines are joined without separators, so a line break in the file adds nothing to
                // the JSON text.
                while((lineTxt = bufferedReader.readLine()) != null){
                    serviceTreeInfoJson += lineTxt;
                }
                read.close();
                // An empty file leaves the region, vgroups and tree untouched.
                if( "".equals(serviceTreeInfoJson) ){
                    return;
                }
                LOG.debug("[ServiceLocal][setServiceTreeLocal] ServiceTreeInfo is {}",serviceTreeInfoJson);
                // json字符串转换成对应的类
                ServiceTreeInfo sti = JsonUtil.toBean(serviceTreeInfoJson, ServiceTreeInfo.class);
                // 获取region，vgroups
                // 本地文件存在，本地读取
                if( TSPCommonClient.getRegion().equals("Unknown") || null == ServiceTree.getServiceTree() || 0 == ServiceTree.getServiceTree().size() ){
                    String region = sti.getRegion();
                    String vgroups = sti.getVgroups();
                    TSPCommonClient.setRegion(region);
                    TSPCommonClient.setVgroups(vgroups);
                    // The region and vgroups are set before the tree, so a reader who sees the new
                    // tree also finds the file's region set.
                    ServiceTree.setServiceTree(sti.getServiceTree());
                }
            }else{
                LOG.info("[ServiceLocal][setServiceTreeLocal] Can not find local service file");
            }
        } catch (Exception e) {
            // Read, parse and setter failures are all logged here and not rethrown, so the
            // executor thread survives for later loads.
            LOG.error("[ServiceLocal][setServiceTreeLocal] {}" , e);
        }
    }
    
    /*
     * 退出
     */
    public void stop(){
        if(null != executor){
            // Interrupts a running load and discards any that has not started.
            executor.shutdownNow();
        }
    }
}
