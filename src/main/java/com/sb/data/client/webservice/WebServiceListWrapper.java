/*
 * Pairs a name with a collection and exposes the collection as the web-service value "list".
 */
package com.sb.data.client.webservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WebServiceListWrapper implements WebServiceObject {

    private String name;
    private List list;

    /**
     * A List argument is kept as the same object, while any other collection is copied into a new
     * ArrayList. A null collection fails at size().
     */
    public WebServiceListWrapper(String name, Collection collection) {
        this.name = name;
        if (collection instanceof List) {
            this.list = (List) collection;
        } else {
            this.list = new ArrayList(collection.size());
            this.list.addAll(collection);
        }
    }

    public String getName() {
        return name;
    }

    @WebServiceValue("list")
    public List getList() {
        return list;
    }

}
