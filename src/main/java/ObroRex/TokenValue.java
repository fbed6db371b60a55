/*
 * Defines three shapes of token value as nested subclasses. SimpleValue holds one value,
 * KeyValuePair holds a fixed key and a fixed value, and MutableValue holds a fixed key with a
 * value field that is not final.
 */
package ObroRex;

public abstract class TokenValue {

    public static class SimpleValue extends TokenValue {
        private final String value;
        
        public SimpleValue(String value) {
            this.value = value;
        }
    
        public String getValue() {
            return this.value;
        }
    }
    
    public static class MutableValue extends TokenValue {
        private final String key;
        private String value;
        
        public MutableValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Leaves value null, so getValue returns null for an instance created with a key only.
         */
        public MutableValue(String key) {
            this.key = key;
        }
        
        public String getKey() {
            return this.key;
        }
    
        public String getValue() {
            return this.value;
        }
    }
    
    public static class KeyValuePair extends TokenValue {
        
        private final String key;
        private final String value;
        
        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    
        public String getKey() {
            return this.key;
        }
    
        public String getValue() {
            return this.value;
        }
    }
}
