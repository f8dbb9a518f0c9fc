// Stand-in for the host IDE's API: the model over an XML file's root element. A model class is made through its
// constructor taking the JDOM root element.
package com.intellij.jam.model.util;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import org.jdom.Element;

public class JamCommonUtil {
  public static <T> T getRootElement(PsiFile file, Class<T> modelClass) {
    if (!(file instanceof XmlFile)) {
      return null;
    }
    try {
      return modelClass.getConstructor(Element.class).newInstance(((XmlFile)file).getDocument().getRootElement());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
