package welvenex.tomcat;

import com.google.common.base.Strings;

import welvenex.container.AbstractContainer;
import welvenex.container.spec.Spec;

import java.util.List;
import java.util.function.Consumer;

/**
 * {@link Container} implementation for {@link TomcatContainer}. In general, you
 * would not construct instances of this class yourself, but instead use the
 * {@link TomcatContainerBuilder} class.
 */
public final class TomcatContainer extends AbstractContainer<TomcatContainer> {
	protected TomcatContainer(Spec spec,
							  List<Consumer<? super TomcatContainer>> beforeStartEventHandlers,
							  List<Consumer<? super TomcatContainer>> afterStartEventHandlers,
							  List<Consumer<? super TomcatContainer>> beforeStopEventHandlers,
							  List<Consumer<? super TomcatContainer>> afterStopEventHandlers) {
		super(spec, beforeStartEventHandlers, afterStartEventHandlers, beforeStopEventHandlers, afterStopEventHandlers);
	}

	@Override
	protected TomcatContainer instance() {
		return this;
	}

	/**
	 * Returns the HTTP base URL pointing to this container for the given internal port. If a deployment
	 * context is set, it is appended to the URL.
	 *
	 * @param internalPort the container-internal port whose exposed port is used in the URL
	 * @return the HTTP base URL, ending with a slash
	 */
	public String httpFormat(int internalPort) {
		String httpFormat = format("http://%HOST%:%EPORT%/", internalPort);
		Object context = getProperties().get("context");
		// A null property casts cleanly and yields the bare URL. A non-String value stored under
		// "context" would throw ClassCastException here.
		if (Strings.isNullOrEmpty((String) context)) {
			return httpFormat;
		}
		return String.format("%s%s/", httpFormat, context);
	}
}
