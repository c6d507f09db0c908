/*
 * Hands out numbers for the product and order groups by combining the interval cache with a table
 * of pre-filled number rows. At startup, setApplicationContext resolves the DAO, the configured
 * definitions and the client, then primes NumericalCache. getNum picks the cached interval, takes
 * the smallest unused row in it and marks it used; when the headroom left drops below the
 * interval's cordon, it requests a new interval in the background. refreshNumericalInterval fills
 * an interval's rows in batches, guarded per interval id through refreshStack.
 */
package com.veltezo.operation.platform.tbs.numerical.service;

import com.veltezo.operation.platform.tbs.client.NumericalIntervalClient;
import com.veltezo.operation.platform.tbs.exception.NoExistNumericalException;
import com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao;
import com.veltezo.operation.platform.tbs.numerical.dao.NumericalFactory;
import com.veltezo.operation.platform.tbs.numerical.domain.Numerical;
import com.veltezo.operation.platform.tbs.numerical.manager.IntervalNumericalConfig;
import com.veltezo.operation.platform.tbs.numerical.manager.NumericalCache;
import com.veltezo.operation.platform.tbs.numerical.manager.NumericalDefinition;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalCreateVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;
import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tbs.util.jackjson.JackJsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class NumericalServiceImpl implements INumericalService,ApplicationContextAware {
	/**
	 * log
	 */
	private static final Logger log = LoggerFactory.getLogger(NumericalServiceImpl.class);
	/**
	 * 编号区间的DAO
	 */
	private NumericalDao numericalDao;
	
	@Resource
        private NumericalIntervalClient client;

           
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)throws BeansException {
	          // Runs during bean setup; a failure here is only logged, so the bean still starts,
	          // but later getNum calls fail when refreshCache finds no definitions.
	          init(applicationContext);
	}
	
	/*****************************************************************************
	 * 功能描述：初始化组件
	 * @param applicationContext
	*/
	private void init(ApplicationContext applicationContext){
	        boolean initFlag = true;
	        StringBuffer sbf = new StringBuffer();
	        //NumericalDao numericalDao 初始化
	        try{
	            // The factory bean is tried first; the bean named "numericalDao" is used only if
	            // that lookup fails.
	            this.numericalDao = applicationContext.getBean(NumericalFactory.class);
	        }catch(Exception e){
                      sbf.append("<").append(e.getMessage()).append(">");
                      initFlag = false;
	        }
	        try{
	              if(!initFlag){
	                    // Fallback lookup by name, reached only when no NumericalFactory bean was
	                    // found; the cast assumes that bean is a NumericalDao.
	                    this.numericalDao = (NumericalDao) applicationContext.getBean("numericalDao");
	                    initFlag = true;
	              }
	        }catch(Exception e){
	                  sbf.append("<").append(e.getMessage()).append(">");
	        }
	        // Stops before reading definitions, so NumericalCache keeps whatever it held, which is
	        // null on a first start.
	        if(!initFlag){
	              log.error("【tbs-client】 初始化组件失败！{}",sbf.toString());
	              return;
	        }
	       
	        //IntervalNumericalConfig config 初始化
	        IntervalNumericalConfig config = null;
	        List<NumericalDefinition> definitions = null;
	        sbf.delete(0, sbf.length());
	        try{
	            config = applicationContext.getBean(IntervalNumericalConfig.class);
	            // Exceptions from the config, such as a malformed type list, land in sbf and leave
	            // definitions null.
	            definitions = config.getNumericalDefinition();
	        }catch(Exception e){
	              sbf.append("<").append(e.getMessage()).append(">");
	        }
	        if(definitions==null || CollectionUtils.isEmpty(definitions)){
                      log.error("【tbs-client】 初始化组件失败！{}",sbf.toString());
                      return;
                }
	        
	        //NumericalIntervalClient client 初始化
	        sbf.delete(0, sbf.length());
                // This local shadows the injected client field: the cache gets this lookup, while
                // getNum's background thread uses the field.
                NumericalIntervalClient client = null;
                try{
                      client = applicationContext.getBean(NumericalIntervalClient.class);
                }catch(Exception e){
                      sbf.append("<").append(e.getMessage()).append(">");
                }
                if(client==null){
                 log.error("【tbs-client】 初始化组件失败！{}",sbf.toString());
                 return;
                }
                // Reached only when the DAO, the definitions and the client all resolved.
                NumericalCache.init(definitions, client);
                log.info("【tbs-client】 初始化组件成功! 编号分组：{}",JackJsonUtil.toJsonSingle(definitions));
	}
	
	/**
	 * 获取产品编号
	 * @param intervalType 分区类型
	 * @return
	 * @throws Exception
	 */
	@Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
	public Long getProductNum(Integer intervalType) throws Exception {
		// REQUIRES_NEW gives each fetch its own transaction and suspends the caller's, so the
		// selected row and its used mark commit on return even if the caller later rolls back.
		return getNum(IntervalGroup.PRODUCT,intervalType);
	}

	/**
	 * 获取订单编号
	 * @param intervalType 分区类型
	 * @return
	 * @throws Exception
	 */
	@Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
	public Long  getOrderNum(Integer intervalType) throws Exception {
		return getNum(IntervalGroup.ORDER,intervalType);
	}
	
	/*****************************************************************************
	 * 功能描述：获取编号
	 * @param group 分区组
	 * @param intervalType 分区类型
	 * @return
	 * @throws Exception
	*/
	private Long getNum(IntervalGroup group,Integer intervalType) throws Exception{
	        Date now = new Date();
                final StringBuffer sbf = new StringBuffer();
                // May trigger the first cache load; null means no usable interval exists for this
                // group and type.
                IntervalVo intervalVo = NumericalCache.getLastInterval(group,intervalType);
                if(intervalVo==null){
                        sbf.append("【tbs-client】").append("获取编号失败！无法获取").append(group.getDesc()).append(" 类型：").append(intervalType).append("可用区间！");
                        // When the cache is not empty, the message carries it as JSON so the log
                        // shows which intervals were known.
                        if(!NumericalCache.getNumericalMap().isEmpty())
                              sbf.append(" 缓存区间数据：").append(JackJsonUtil.toJsonSingle(NumericalCache.getNumericalMap()));
                        else
                              sbf.append("请刷新编号区间缓存！");
                        log.error(sbf.toString());
                        throw new NoExistNumericalException(sbf.toString());
                }
                //查询编号
                Long retNum = null;
                try {
                        // Searches only inside the chosen interval's min..max for its group and
                        // type; a null result is reported as an interval whose rows were never
                        // filled.
                        retNum = numericalDao.selectMinUnusedForLock(intervalVo.getMin(), intervalVo.getMax(),intervalVo.getGroupType(),intervalVo.getType());
                        if(retNum==null)
                              throw new NoExistNumericalException("【tbs-client】 获取编号失败！编号区间未刷新！");
                        //更新编号为已使用
                        Numerical numerical = new Numerical();
                        numerical.setIntervalGroup(intervalVo.getGroupType());
                        numerical.setIntervalType(intervalVo.getType());
                        numerical.setUsed(1);
                        numerical.setNumerical(retNum);
                        // The same transaction that selected the number now records it as used.
                        numericalDao.updateByPrimaryKeySelective(numerical);
                } finally{
                        // Runs even when the select or update throws, so the threshold check still
                        // fires if a number had already been selected.
                        log.info("【tbs-client】获取编号时长: {} ms", new Date().getTime()-now.getTime());
                        //剩余编号低于警戒量时异步申请新区间
                        final Long num = retNum;
                        // With max 10000 and cordon 500, numbers from 9501 up start a request and
                        // 9500 does not; each qualifying fetch starts its own thread.
                        if(num!=null && num>intervalVo.getMax()-intervalVo.getCordon()){
                              new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    IntervalCreateVo createVo = new IntervalCreateVo();
                                    IntervalGroup group = IntervalGroup.valueOf(intervalVo.getGroupType());
                                    createVo.setIntervalGroup(group);
                                    createVo.setIntervalType(intervalVo.getType());
                                    // The number just issued is sent with the group and type in
                                    // the create request.
                                    createVo.setNum(num);
                                    try {
                                        client.createNumericalInterval(createVo);
                                        // Reloads the cache after creation so later fetches move
                                        // to the interval with the larger id; failures are only
                                        // logged.
                                        NumericalCache.refreshCache();
                                    } catch (Exception e) {
                                        log.error("【tbs-client】{} 类型{} 分配新区间失败！{}",group.getDesc(),intervalVo.getTypeDesc(),e.getMessage());
                                    }
                                }
                        },"numerical-interval").start();
                        }
                }
               return retNum;
	}

	@Override
	public void refreshNumericalInterval(IntervalVo interval) throws Exception{
		// Fills the interval with used-0 rows for getNum to draw from; a second call for the same
		// id while one is running returns at once without error.
		Long min = interval.getMin();
		Long max = interval.getMax();
		// 每批插入的编号数量
		Integer batchNum = 20000;
		// Rows are added before the check, so the first batch holds 20001 rows and later ones
		// 20000, with a one-second pause after each.
		Integer index = 0;
		// putIfAbsent registers atomically, so a second caller for the same interval returns here.
		if(NumericalCache.getRefreshStack().putIfAbsent(interval.getId(),interval)!=null){
			log.info("【tbs-client】正在刷新，请稍后重试！");
			return;
		}
		try{
			Collection<Numerical> list = new ArrayList<Numerical>();
			// Restarts after the number selectMaxUnused returns; for example min 1, max 100000 and
			// a result of 40000 inserts 40001 to 100000, while a result equal to max inserts
			// nothing.
			Long currentNumerical = numericalDao.selectMaxUnused(min, max,interval.getGroupType(),interval.getType());
			if(currentNumerical!=null){
				if(currentNumerical.longValue()==max.longValue()){
					// This early return still runs the finally block, so the id is released.
					log.info("【tbs-client】刷新编号区间已刷新完！");
					return;
				}
				min = currentNumerical+1;
			}
			log.info("【tbs-client】刷新编号区间开始！");
			try{
				for (Long num = min; num <= max; num++) {
					Numerical numerical = new Numerical();
					numerical.setNumerical(num);
					numerical.setIntervalGroup(interval.getGroupType());
					numerical.setIntervalType(interval.getType());
					numerical.setUsed(0);
					list.add(numerical);
					if (index.intValue() == batchNum.intValue()) {
						index = 0;
						numericalDao.batchInsert(list);
						list.clear();
						Thread.sleep(1000);
					}
					index++;
				}
				if(list.size()>0){
					numericalDao.batchInsert(list);
					list.clear();
				}
	         }catch(Exception e){
	                    // Any insert or sleep failure is rethrown as a plain Exception carrying
	                    // the original message.
	                    log.error("【tbs-client】刷新编号区间失败！{}",e.getMessage());
	                    throw new Exception("【tbs-client】刷新编号区间失败!"+e.getMessage());
	             }
            } finally{
                // Always frees the interval id so that a later call can fill it again.
                NumericalCache.getRefreshStack().remove(interval.getId());
            }
		log.info("【tbs-client】刷新编号区间结束！");
	}
	

}
