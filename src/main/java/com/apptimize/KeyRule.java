package com.apptimize;

/**
 * Operand: the set of values downloaded from the URL list the key names
 * (the key picks a URL template of the configuration).
 */
public class KeyRule extends Rule {
    final String key;

    public KeyRule(String key) {
        super("", key);
        this.key = key;
    }

    @Override
    public Object getValue(EvalContext context) {
        String template = key == null ? null : context.getConfig().getUrlTemplates().get(key);
        String url = template == null ? null
                : Condition.buildUrl(template, context.getAttributes(), context.getUrlParameter());
        return url == null ? null : context.getUrlValues().get(url);
    }
}
