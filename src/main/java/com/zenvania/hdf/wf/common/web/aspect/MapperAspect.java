/*
 * Active only when the property logging.mapper is "true". It times every call to a method on a
 * type whose name ends in Mapper under com.zenvania. For each call it logs the signature, the
 * arguments and the elapsed milliseconds at debug level.
 */
package com.zenvania.hdf.wf.common.web.aspect;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@ConditionalOnProperty(name = "logging.mapper", havingValue = "true")
@Aspect
@Component
public class MapperAspect {
    private static final Logger log = LoggerFactory.getLogger(MapperAspect.class);

    @AfterReturning("execution(* com.zenvania..*.*Mapper.*(..))")
    public void logServiceAccess(JoinPoint joinPoint) {

    }

    @Pointcut("execution(* com.zenvania..*.*Mapper.*(..))")
    private void pointCutMethod() {
    }

    /**
     * Timing wraps every method on a type whose name ends in Mapper under com.zenvania.
     */
    @Around("pointCutMethod()")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        long begin = System.nanoTime();
        // If the mapper call throws, the exception propagates and nothing is logged for that call.
        Object obj = pjp.proceed();
        long end = System.nanoTime();
        log.debug("调用Mapper方法：{}，参数：{}，执行耗时：{}毫秒",
                pjp.getSignature().toString(),
                Arrays.toString(pjp.getArgs()),
                (end - begin) / 1_000_000);

        return obj;
    }
}
