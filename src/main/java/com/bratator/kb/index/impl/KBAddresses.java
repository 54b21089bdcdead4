/*
 * Holds the address definitions the indexer uses, either from a given collection or loaded from a
 * UTF-8 XML file whose root element is 'addresses'. Each 'address' element becomes an Address,
 * with ids numbered from 1 in iteration order. When loading from a path, a missing file or a file
 * with no address elements leaves the list empty, and then a single default address 1, 'All
 * Content', whose xpath selects every element and attribute, is added.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IAddressWithDefinitions;
import com.bratator.kb.KBException;
import com.bratator.kb.index.IKBAddresses;
import com.bratator.util.xml.Matchers;
import com.bratator.util.xml.XmlElementNode;
import com.bratator.util.xml.XmlException;
import com.bratator.util.xml.XmlLoader;
import com.bratator.util.xml.XmlNodeIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class KBAddresses implements IKBAddresses {
    private Collection<IAddressWithDefinitions> addresses_;
    
    public KBAddresses(Collection<IAddressWithDefinitions> addresses) {
        // The collection is kept as given, not copied, so later changes to it show through size
        // and iterator; no default address is added on this path.
        addresses_ = addresses;
    }
    
    public KBAddresses(String filePath) throws Exception {
        addresses_ = new ArrayList<IAddressWithDefinitions>();
        init(filePath);
    }

    public long size() {
        return addresses_.size();
    }

    public Iterator<IAddressWithDefinitions> iterator() {
        return addresses_.iterator();
    }

    /**
     * Load addresses from file, if it exists
     * 
     * @throws Exception if the file cannot be read or parsed
     */
    private void init(String filePath) throws Exception {
        File file = new File(filePath);
        // A missing file is not an error; the default address below covers it.
        if (file.exists()) {
            try {
                Reader in = new InputStreamReader(new FileInputStream(filePath), "UTF8");
                // The inner finally closes the reader even when loading or filling fails, and the
                // outer catches wrap IO and XML failures, including from close, in KBException.
                try {
                    XmlElementNode rootNode = XmlLoader.load(in);
                    fillAddresses(rootNode);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new KBException("addresses parameter file parse error", e);
            } catch (XmlException e) {
                throw new KBException("addresses parameter file parse error", e);
            }
        }

        // if no addresses specified in file, use default
        if (addresses_.isEmpty()) {
            // Empty exclusion and non-absolute; id 1 matches the first id fillAddresses would have
            // assigned.
            addresses_.add(new Address(1, "All Content", "//*|//@*", "", false));
        }
    }

    private void fillAddresses(XmlElementNode rootNode) throws KBException {

        // A wrong root element throws KBException, which the catches in init do not wrap, instead
        // of silently falling back to the default address.
        if (!"addresses".equals(rootNode.name()))
            throw new KBException("root element must be 'addresses'");

        XmlNodeIterator addresses = new XmlNodeIterator(rootNode, Matchers.nameEquals("address"));
        // Ids start at 1 and grow by one per address element; three elements get ids 1, 2 and 3.
        long cursorId = 1;
        while (addresses.hasNext()) {
            XmlElementNode addressNode = (XmlElementNode) addresses.next();

            addresses_.add(Address.load(cursorId++, addressNode));
        }
    }
}
