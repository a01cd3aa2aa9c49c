// Stand-in for the mtop SDK's mtopsdk.mtop.domain.MethodEnum: the HTTP method of a gateway request.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    POST
}
