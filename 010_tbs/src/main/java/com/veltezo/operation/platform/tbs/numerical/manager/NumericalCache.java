/*
 * Keeps a process-wide static cache of numbering intervals fetched from NumericalIntervalClient,
 * indexed first by interval group and then by interval type. init must run first to supply the
 * definitions and the client. getLastInterval loads the cache lazily and picks the interval that
 * numbers are drawn from, while refreshCache rebuilds each defined group and type from the client;
 * both take the class lock. refreshStack is a separate shared map that NumericalServiceImpl uses
 * so that only one fill runs per interval id at a time.
 */
package com.veltezo.operation.platform.tbs.numerical.manager;

import com.veltezo.operation.platform.tbs.client.NumericalIntervalClient;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalQueryVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;
import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tbs.util.jackjson.JackJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class NumericalCache {
    
    /** log */
    private static Logger log = LoggerFactory.getLogger(NumericalCache.class);
    
    /**缓存编号区间： key，分区组类型，value,key，分区类型，value，区间号码数据*/
    private static ConcurrentHashMap<IntervalGroup, ConcurrentHashMap<Integer,List<IntervalVo>>> numericalMap = new ConcurrentHashMap<IntervalGroup, ConcurrentHashMap<Integer, List<IntervalVo>>>();
    
    /**定义区间：存储初始化定义配置类*/
    private static List<NumericalDefinition> definitions;
    
    /**编号生成客户端*/
    private static NumericalIntervalClient client;
    
    /**刷新栈，key：id*/
    private static ConcurrentHashMap<Integer,IntervalVo> refreshStack = new ConcurrentHashMap<Integer, IntervalVo>();
    
    /*****************************************************************************
     * 功能描述：初始化定义的缓存
     * @param numericalDefinitions 定义拥有哪些区间的类型
     * @param intervalClient 编号生成客户端
    */
    public static void init(List<NumericalDefinition> numericalDefinitions,NumericalIntervalClient intervalClient){
            // Nothing is validated here; a null or empty list only surfaces when refreshCache
            // throws on the next load.
            definitions = numericalDefinitions;
            client = intervalClient;
    }
    
    /*****************************************************************************
     * 功能描述：获取指定类型指定实例的编号区间
     * @param group 分区组
     * @param intervalType 分区类型
     * @return 未删除区间中id最大的区间，没有则返回null
     * @throws Exception 
    */
    public static synchronized IntervalVo getLastInterval(IntervalGroup group, Integer intervalType) throws Exception{
            // Type 0 and null count as no type, and a null or UN_KNOW group likewise returns null
            // instead of throwing.
            if(intervalType==null || intervalType==0)
                  return null;
            if(group==null || group.equals(IntervalGroup.UN_KNOW))
                  return null;
            // Lazy first load: an empty map triggers a full refresh from the client on the first
            // request; reads and refreshes take the class lock, so only one caller loads.
            if(numericalMap.isEmpty())
                  refreshCache();
            // A group with no cached map, for example one whose every query failed, also yields
            // null.
            if(numericalMap.get(group)==null)
                  return null;
            List<IntervalVo> list = numericalMap.get(group).get(intervalType);
            if(CollectionUtils.isEmpty(list))
                  return null;
            IntervalVo last = null;
            int index = 0;
            // Skipping entries whose delFlag is 1, keeps the one with the largest id; for example
            // ids 3 (deleted), 5 and 4 give 5, and an all-deleted list gives null.
            for (IntervalVo vo : list) {
                  //剔除已删除的区间
                  if(vo.getDelFlag()==1)
                        continue;
                  // index only marks the first kept entry, which seeds last before any comparison.
                  if(index==0)
                        last = vo;
                  else{
                        if(last.getId()<vo.getId())
                              last = vo;
                  }
                  index=index+1;
            }
            return last;
    }

    /*****************************************************************************
     * 功能描述：刷新缓存
     * @throws Exception 未定义需要的编号区间
    */
    public static synchronized void refreshCache() throws Exception{
        List<IntervalVo> intervalList = null;
        // One query object is reused and overwritten for each definition.
        IntervalQueryVo queryVo = new IntervalQueryVo();
        // Throws when init never ran or received an empty list; getLastInterval passes this
        // exception on to its caller.
        if(CollectionUtils.isEmpty(definitions))
              throw new Exception("【tbs-client】 请定义需要的编号区间！");

        for (NumericalDefinition definition:definitions) {
            IntervalGroup definitionGroup=IntervalGroup.nameOf(definition.getIntervalGroup());
            queryVo.setIntervalGroup(definitionGroup);
            queryVo.setIntervalType(definition.getIntervalType());
            // A failing or empty query is logged and skipped, so the previously cached list for
            // that group and type stays in place.
            try{
                  intervalList = client.queryNumericalInterval(queryVo);
            }catch(Exception e){
                 log.error("刷新编号区间失败!",e);
                 continue; 
            }
            if(CollectionUtils.isEmpty(intervalList)){
                  log.error("【tbs-client】 获取{} 类型：{} 区间失败！",queryVo.getIntervalGroup().getDesc(),queryVo.getIntervalType());
                  continue;
            }
            // The old list for this group and type is dropped only after fresh data arrived; readers
            // wait for the class lock, so they see either the old or the rebuilt list.
            if(numericalMap.get(definitionGroup)!=null && numericalMap.get(definitionGroup).get(definition.getIntervalType())!=null)
                  numericalMap.get(definitionGroup).remove(definition.getIntervalType());
            for (IntervalVo intervalVo : intervalList) {
        	// Each returned interval is filed under the group taken from its own groupType, but
        	// under the definition's type rather than the interval's own type.
        	IntervalGroup group = IntervalGroup.valueOf(intervalVo.getGroupType());
                // Creates the inner map and list the first time a group is seen, appends to an
                // existing list, or starts a new list for a new type.
                if(numericalMap.get(group)==null){
                    ConcurrentHashMap<Integer, List<IntervalVo>> intervalMap = new ConcurrentHashMap<Integer, List<IntervalVo>>();
                    List<IntervalVo> intervals = new ArrayList<IntervalVo>();
                    intervals.add(intervalVo);
                    intervalMap.put(definition.getIntervalType(), intervals);
                    numericalMap.put(group,intervalMap);
                    continue;
                }
                ConcurrentHashMap<Integer, List<IntervalVo>> intervalMap = numericalMap.get(group);
                if(intervalMap.get(definition.getIntervalType())!=null){
                    List<IntervalVo> intervals = intervalMap.get(definition.getIntervalType());
                    intervals.add(intervalVo);
                    continue;
                }
                List<IntervalVo> intervals = new ArrayList<IntervalVo>();
                intervals.add(intervalVo);
                intervalMap.put(definition.getIntervalType(), intervals);
            }
            log.info("【tbs-client】 获取编号区间成功！{} 类型 {},区间数据：{}",definition.getIntervalGroup(),definition.getIntervalType(),JackJsonUtil.toJsonSingle(intervalList));
        }
    }
    
    /**
     * Returns the live map, so callers add and remove entries directly; NumericalServiceImpl uses
     * it as a per-id guard.
     */
    public static ConcurrentHashMap<Integer, IntervalVo> getRefreshStack() {
        return refreshStack;
    }

    /**
     * Replaces the whole cache without taking the class lock; passing an empty map makes the next
     * getLastInterval reload from the client.
     */
    public static void setNumericalMap(ConcurrentHashMap<IntervalGroup, ConcurrentHashMap<Integer, List<IntervalVo>>> numericalMap) {
        NumericalCache.numericalMap = numericalMap;
    }

    public static void setDefinitions(List<NumericalDefinition> definitions) {
        NumericalCache.definitions = definitions;
    }

    /**
     * Returns the live cache; NumericalServiceImpl reads it only to test whether it is empty and
     * to log its contents.
     */
    public static ConcurrentHashMap<IntervalGroup, ConcurrentHashMap<Integer, List<IntervalVo>>> getNumericalMap() {
        return numericalMap;
    }

    public static List<NumericalDefinition> getDefinitions() {
        return definitions;
    }
    
}
