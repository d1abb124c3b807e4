/*
 * Compiles and runs MVEL expressions against one shared parser context that holds imported
 * functions. registClass imports each public method carrying JesFunction under the annotation's
 * name and records an ExpressModel for it, and the static block does this for Function. calc
 * compiles an expression on first use, caches the compiled form by its text and executes it with a
 * resolver factory.
 */
package jes.beehive.mvel.function;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.beehive.mvel.engine.BHVariableResolverFactory;
import jes.pub.annotation.JesFunction;

import org.mvel2.MVEL;
import org.mvel2.ParserContext;
import org.mvel2.integration.VariableResolverFactory;

public class ExpressEngine {
	private final static ParserContext parserContext = new ParserContext();
	private static Map<String,Object> compiledExpress = new ConcurrentHashMap<String,Object>();
	private static final List<ExpressModel> functionList = new ArrayList<ExpressModel>();
	static {
	    registClass(Function.class);
	}
	private ExpressEngine(){}
	
	public static void compileExpress(String express){
		Serializable object;
		// The parser context is one mutable object shared by all threads, so compilation is
		// serialized on it.
		synchronized (parserContext) {
			object = MVEL.compileExpression(express,parserContext);
		}
		compiledExpress.put(express, object);
	}
	
	private static void registMethod(String alias,Method method){
	    parserContext.addImport(alias, method);
	}
	
	@SuppressWarnings("rawtypes")
	public static void registClass(Class designateClass){
	    Method[] methods = designateClass.getMethods();
	    for(int i = 0;i < methods.length;i++){
	        JesFunction jesFunctionAnno = methods[i].getAnnotation(JesFunction.class);
	        if(jesFunctionAnno != null){
	            registMethod(jesFunctionAnno.name(),methods[i]);
	            functionList.add(new ExpressModel(jesFunctionAnno));
	        }
	    }
	}

	public static Object calc(String key){
		return calc(key,new BHVariableResolverFactory());
	}

	public static Object calc(String key,VariableResolverFactory factory){
		// Cached forms are never rebuilt, so a function registered later is not seen by an
		// expression compiled before it.
		if(!compiledExpress.containsKey(key)){
			compileExpress(key);
		}
		return MVEL.executeExpression(compiledExpress.get(key),factory);
	}

    public final static List<ExpressModel> getFunctionList() {
        return functionList;
    }
	
}
