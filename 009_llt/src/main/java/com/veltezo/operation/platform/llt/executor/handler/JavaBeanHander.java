/*
 * Runs a job by calling a named method on a Java object. The job data must parse into a template
 * with a non-blank class name and method. The class name is split into a Spring bean name and, if
 * it contains a dot, a full class name. exec first asks the Spring container for the bean, then
 * falls back to loading and instantiating the class by reflection, and finally invokes the method
 * with no argument or with one String. Each failure becomes an exception whose message ends in a
 * line separator.
 */
package com.veltezo.operation.platform.llt.executor.handler;

import com.veltezo.operation.platform.base.text.StringUtils;
import com.veltezo.operation.platform.llt.context.SpringBeanContext;
import com.veltezo.operation.platform.llt.executor.data.JavaBeanTemplateVo;
import com.veltezo.operation.platform.llt.executor.data.wrap.JavaNameVo;
import com.veltezo.operation.platform.llt.util.constants.Method;
import com.veltezo.operation.platform.llt.util.file.IOUtil;
import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaBeanHander extends AbstractTaskHander<JavaBeanTemplateVo>{
	
	final private static Logger log = LoggerFactory.getLogger(JavaBeanHander.class);
	
	@Override
	public JavaBeanTemplateVo deserialize(String data,Method method) throws Exception{
        if(StringUtils.isEmpty(data) || StringUtils.isEmpty(data.trim())){
        		throw new Exception("执行参数不能为空！" + IOUtil.LINE_SEPARATOR);
        }
        JavaBeanTemplateVo taskData =  JackJsonUtil.toBeanSingle(data, JavaBeanTemplateVo.class);
        if(taskData == null){
        		throw new Exception("执行参数解析失败！参数："+data + IOUtil.LINE_SEPARATOR);
        }
        if(StringUtils.isEmpty(taskData.getClassName()) || StringUtils.isBlank(taskData.getClassName())){
        		throw new Exception("className 不能为空" + IOUtil.LINE_SEPARATOR);
        }
        if(StringUtils.isEmpty(taskData.getMethod()) 
        		|| StringUtils.isBlank(taskData.getMethod())){
        		throw new Exception("method 不能为空"+ IOUtil.LINE_SEPARATOR);
        }
        return taskData;
	}
	
	/**
	 * For "com.x.FooJob" the class name is the whole text and the bean name is "fooJob"; for
	 * "FooJob" only the bean name "fooJob" is set, so no reflective fallback is possible. Text
	 * ending in a dot leaves the bean name empty, which skips the container lookup.
	 */
	private JavaNameVo initName(String name){
		JavaNameVo naming = new JavaNameVo();
		String nameStr = name.trim();
		if(nameStr.indexOf(".") != -1){
			naming.setClassName(nameStr);
			naming.setBeanName(nameStr.substring(nameStr.lastIndexOf(".")+1, nameStr.length()));
		}else{
			naming.setBeanName(nameStr);
		}
		if(StringUtils.isNotEmpty(naming.getBeanName())){
			String headChar = String.valueOf(naming.getBeanName().charAt(0));
			naming.setBeanName(headChar.toLowerCase() + naming.getBeanName().subSequence(1, naming.getBeanName().length()));
		}
		return naming;
	}
	
	@Override
	public void exec(JavaBeanTemplateVo beanVo) throws Exception {
		Object object = null;
		Class<?> objClass = null;
		JavaNameVo naming = null;
		//直接检查是不是spring 容器 
		boolean initFlag = false;
		try{
			naming = initName(beanVo.getClassName());
		}catch(Exception e){
			throw new Exception("className 非法" + IOUtil.LINE_SEPARATOR);
		}
		//先加载spring容器
		try{
			if(StringUtils.isNotEmpty(naming.getBeanName())){
				if(SpringBeanContext.getContext() == null){
					throw new RuntimeException("无法获取Spring容器， 类："+beanVo.getClassName() + " 加载失败！" + IOUtil.LINE_SEPARATOR);
				}
				// getBean throws a RuntimeException for an unknown name; the catch below swallows
				// it only when a full class name exists for the reflective path.
				object = SpringBeanContext.getContext().getBean(naming.getBeanName());
				objClass = object.getClass();
				initFlag = true;
			}
		}catch(RuntimeException e){
			//全类名在容器中找不到时，下面按Class加载
			if(StringUtils.isEmpty(naming.getClassName())){
				throw new Exception(e);
			}
		}catch(Exception e){
			throw new Exception("BeanName:"+naming.getBeanName()+",Class:"+naming.getClassName()+" 类加载失败！ "+e.getMessage()+IOUtil.LINE_SEPARATOR);
		}
		//再加载Class
		try{
			// Skipped when the container already supplied the object; newInstance needs an
			// accessible no-argument constructor.
			if(!initFlag && StringUtils.isNotEmpty(naming.getClassName())){
				objClass = Class.forName(naming.getClassName());
				object = objClass.newInstance();
				initFlag = true;
			}
		}catch(Exception e){
			throw new Exception("BeanName:"+naming.getBeanName()+",Class:"+naming.getClassName()+" 类加载失败！ "+e.getMessage()+IOUtil.LINE_SEPARATOR);
		}
        if(!initFlag){
        		throw new RuntimeException("BeanName:"+naming.getBeanName()+",Class:"+naming.getClassName() + "无法加载！"+IOUtil.LINE_SEPARATOR);
        }
        java.lang.reflect.Method method = null; 
        try{
	        if(beanVo.isHasParam()){
	        		// getDeclaredMethod finds only methods declared on the class itself, not
	        		// inherited ones; with a parameter, the method must take exactly one String.
	        		method = objClass.getDeclaredMethod(beanVo.getMethod().trim(), String.class);
	        }else{
		        	method = objClass.getDeclaredMethod(beanVo.getMethod().trim());
	        }
        }catch(Exception e){
			throw new Exception(e.getMessage() + IOUtil.LINE_SEPARATOR);
        }
        try{
	        if(!method.isAccessible()){ 
	        		method.setAccessible(true);//压制java对修饰符的检查 
	        }
        	if(beanVo.isHasParam()){
        		method.invoke(object,beanVo.getParam());
        	}else{
    	    		method.invoke(object);
        	}
        }catch(Exception e){
        		// The full stack trace, including the InvocationTargetException that wraps
        		// whatever the target threw, becomes the message text, so the caller still sees
        		// the cause.
        		StringWriter writer = new StringWriter();  
            e.printStackTrace(new PrintWriter(writer));  
           	throw new Exception(writer.toString() + IOUtil.LINE_SEPARATOR);
        }
	}

}
