/*
 * Converts request text into enum constants that implement IEnum by matching the trimmed text
 * against the string form of each constant's getValue(). getConverter builds one IEnumConverter
 * per target class and caches it in a concurrent map. Each converter builds its code-to-constant
 * map once, in its constructor, so each conversion is a single lookup. Blank input converts to
 * null, and an unknown code throws IllegalArgumentException.
 */
package com.zenvania.hdf.wf.common.web;

import com.baomidou.mybatisplus.core.enums.IEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

/**
 * 枚举值转化工厂类
 */
public class IEnumStringConvertFactory implements ConverterFactory<String, IEnum> {
    private static final Logger log = LoggerFactory.getLogger(IEnumStringConvertFactory.class);
    private final Map<Class, Converter> converterMap = new ConcurrentHashMap<>(128);

    public IEnumStringConvertFactory() {
        log.debug("初始化 IEnumStringConvertFactory");
    }

    @Override
    public <T extends IEnum> Converter<String, T> getConverter(Class<T> targetType) {
        // The first request for a class builds its converter; later requests reuse the cached
        // instance.
        if (!converterMap.containsKey(targetType)) {
            converterMap.put(targetType, new IEnumConverter<>(targetType));
        }
        return converterMap.get(targetType);
    }

    private static class IEnumConverter<T extends IEnum> implements Converter<String, T> {
        private final Map<String, T> codeMap;
        private final Class<T> type;

        public IEnumConverter(Class<T> targetType) {
            T[] values = targetType.getEnumConstants();
            Map<String, T> codeMap = new HashMap<>(values.length);
            for (T value : values) {
                // Keys are the String.valueOf form of the value, so a constant whose value is the
                // Integer 1 is found by "1". If two constants share a string form, the later one
                // replaces the earlier.
                codeMap.put(String.valueOf(value.getValue()), value);
            }
            this.codeMap = codeMap;
            this.type = targetType;
            log.debug("创建IEnumConverter [{}] 成功", targetType);
        }

        @Override
        public T convert(String source) {
            if (StringUtils.isBlank(source)) {
                return null;
            }
            // Trimming lets " 1 " match the code "1"; matching is otherwise exact and
            // case-sensitive.
            String val = source.trim();
            T result = this.codeMap.get(val);
            if (result == null) {
                throw new IllegalArgumentException("IEnum " + this.type.getSimpleName() + " not found code value [" + val + "]");
            }
            return result;
        }
    }
}
