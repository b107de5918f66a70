/*
 * Describes one authorization flow. An implementation supplies the URL to load, the success and
 * failure key strings, a third-party token that may be null, and a list of page redirects that may
 * be null. Each redirect is a RedirAction that pairs a URL key with a redirect URL.
 */
package com.baidu.xcloud.account.impl.type;

import java.util.List;

public interface IAuthType {
    public String getLoadUrl();
    public String getSuccUrlKey();
    public String getFailUrlKey();
    public String getThirdToken();
    public List<RedirAction> getPageRedirActions();
    
    /**
     * A plain mutable pair; both fields stay null until their setters are called.
     */
    class RedirAction {

        private String urlKey;

        private String urlRedir;

        /**
         * @return the urlKey
         */
        public final String getUrlKey() {
            return urlKey;
        }

        /**
         * @param urlKey the urlKey to set
         */
        public final void setUrlKey(String urlKey) {
            this.urlKey = urlKey;
        }

        /**
         * @return the urlRedir
         */
        public final String getUrlRedir() {
            return urlRedir;
        }

        /**
         * @param urlRedir the urlRedir to set
         */
        public final void setUrlRedir(String urlRedir) {
            this.urlRedir = urlRedir;
        }

    }
}
